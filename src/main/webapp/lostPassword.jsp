<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Password dimenticata</h1>
<c:choose>
  <c:when test="${cartStatus.status == 1}"><p>Controlla la tua casella di posta e <a href="${ctx}/pg/logon.jsp">accedi</a>.</p></c:when>
  <c:otherwise>
    <form method="post" action="${ctx}/Users.abl"><input type="hidden" name="cmd" value="_lostPassword">
      <p>E-mail <input type="text" name="lostPwdEmail"> <input type="submit" value="Inviami nuovi dati di accesso"></p></form>
  </c:otherwise>
</c:choose>
</body>
</html>
