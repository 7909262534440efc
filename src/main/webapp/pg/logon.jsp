<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Accesso</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<c:choose>
  <c:when test="${not empty sessionScope.utenteLogon}">
    <p>Sei collegato come <b>${sessionScope.utenteLogon.login}</b>.</p>
    <p><a href="${ctx}/index.jsp">Vai agli eventi</a> | <a href="${ctx}/Logon.abl?cmd=logout">Esci</a></p>
  </c:when>
  <c:otherwise>
    <form method="post" action="${ctx}/Logon.abl">
      <input type="hidden" name="thePage" value="${param.thePage}">
      <p>Login <input type="text" name="login" value="${param.login}"></p>
      <p>Password <input type="password" name="pwd"></p>
      <p>Codice di controllo (se ricevuto) <input type="text" name="controlCode"></p>
      <p><input type="submit" value="Accedi"></p>
    </form>
    <p><a href="${ctx}/Registra.abl">Registrati</a> | <a href="${ctx}/Users.abl">Password dimenticata?</a></p>
  </c:otherwise>
</c:choose>
</body>
</html>
