<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Amministrazione</title><link rel="stylesheet" href="${ctx}/_css/pg.css"></head>
<body>
<h1>Amministrazione</h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>
<c:choose>
  <c:when test="${sessionScope.utenteLogon.id_userProfile == 1}">
    <p>Utente: <b>${sessionScope.utenteLogon.login}</b> | <a href="${ctx}/admin/menu/Menu.abl?cmd=logout">Esci</a></p>
    <ul class="adminMenu">
      <li><a href="${ctx}/admin/pg_RUS/Gara.abl?cmd=s">Gare e punti foto</a></li>
      <li><a href="${ctx}/admin/pg_RUS/Foto.abl?cmd=s">Foto</a></li>
      <li><a href="${ctx}/admin/pg_RUS/TipoGara.abl">Tipi gara</a></li>
      <li><a href="${ctx}/admin/pg_RUS/LogFoto.abl?cmd=s">Diario foto scaricate</a></li>
      <li><a href="${ctx}/admin/pg_RUS/Coupon.abl?cmd=s">Coupon</a></li>
      <li><a href="${ctx}/admin/config/Users.abl?cmd=s">Utenti</a></li>
      <li><a href="${ctx}/admin/config/InitUpdateDb.abl">Aggiorna database</a></li>
    </ul>
  </c:when>
  <c:otherwise>
    <form method="post" action="${ctx}/admin/menu/Menu.abl">
      <p>Login <input type="text" name="login" value="${param.login}"></p>
      <p>Password <input type="password" name="pwd"></p>
      <p><input type="submit" value="Accedi"></p>
    </form>
  </c:otherwise>
</c:choose>
</body>
</html>
