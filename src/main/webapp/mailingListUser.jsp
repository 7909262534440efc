<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Newsletter</h1>
<c:choose>
  <c:when test="${not empty RP}"><p class="msg">${RP.msg}</p>
    <c:if test="${RP.errorCode == 1}"><p>Sei gi&agrave; registrato: <a href="${ctx}/pg/logon.jsp">accedi</a>.</p></c:if></c:when>
  <c:otherwise><p>Iscrizione alla newsletter effettuata.</p></c:otherwise>
</c:choose>
</body>
</html>
