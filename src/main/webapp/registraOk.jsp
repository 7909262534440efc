<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Registrazione effettuata</h1>
<p>Benvenuto ${bean.nome} ${bean.cognome}: il tuo login &egrave; <b>${bean.login}</b>.
<c:if test="${not empty bean.dataScadenza}">Abbonamento valido fino al <fmt:formatDate value="${bean.dataScadenza}" pattern="dd/MM/yyyy"/>.</c:if></p>
<p><a href="${ctx}/pg/logon.jsp">Accedi</a></p>
</body>
</html>
