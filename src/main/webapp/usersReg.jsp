<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Dati registrati</h1>
<c:if test="${not empty bean}"><p>${bean.nome} ${bean.cognome} - login <b>${bean.login}</b> - ${bean.EMail}</p></c:if>
<p><a href="${ctx}/pg/logon.jsp">Accedi</a> | <a href="${ctx}/index.jsp">Torna agli eventi</a></p>
</body>
</html>
