<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Accesso richiesto</h1>
<c:if test="${not empty sessionScope.msgS}"><p class="msg">${sessionScope.msgS}</p></c:if>
<p>Per vedere questa foto accedi con il tuo abbonamento: <a href="${ctx}/pg/logon.jsp">Accedi</a></p>
</body>
</html>
