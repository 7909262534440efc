<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: one user (UsersSvlt, cmd=sh / ni / sql / ar / _rinnovaAnno, _rinnovaAnno3, _rinnova25). Attributes:
     bean (Users), listaProfili, listaTemplateMsg, listaAccessi (UserAccess of the user), msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/config/Users.abl"/>
<c:set var="idUsers" value="${empty bean ? 0 : bean.id_users}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Utente</title><link rel="stylesheet" href="${ctx}/_css/pg.css">
<style>
  fieldset { margin-bottom: 1em; }
</style>
</head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a> |
   <a href="${svlt}?cmd=s&amp;act=back">Elenco utenti</a> |
   <a href="${svlt}?cmd=ni">Nuovo utente</a></p>
<h1><c:choose><c:when test="${idUsers > 0}">Utente ${idUsers}: ${fn:escapeXml(bean.login)}</c:when><c:otherwise>Nuovo utente</c:otherwise></c:choose></h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<form method="post" action="${svlt}">
  <input type="hidden" name="cmd" value="sql">
  <input type="hidden" name="id_users" value="${idUsers}">
  <table>
    <tr><td>Login</td><td><input type="text" name="login" size="30" maxlength="100" value="${fn:escapeXml(bean.login)}" required></td></tr>
    <tr><td>Nuova password</td><td><input type="password" name="pwd" size="20" maxlength="100" autocomplete="new-password"> (vuota: resta quella attuale)</td></tr>
    <tr><td>Nome</td><td><input type="text" name="nome" size="30" maxlength="100" value="${fn:escapeXml(bean.nome)}"></td></tr>
    <tr><td>Cognome</td><td><input type="text" name="cognome" size="30" maxlength="100" value="${fn:escapeXml(bean.cognome)}"></td></tr>
    <tr><td>E-mail</td><td><input type="text" name="eMail" size="40" maxlength="255" value="${fn:escapeXml(bean.EMail)}"></td></tr>
    <tr><td>Valido</td><td><select name="flgValido">
          <option value="S" ${bean.flgValido != 'N' ? 'selected' : ''}>S&igrave;</option>
          <option value="N" ${bean.flgValido == 'N' ? 'selected' : ''}>No</option>
        </select></td></tr>
    <tr><td>Profilo</td><td><select name="id_userProfile">
          <option value="0">-- nessuno --</option>
          <c:forEach items="${listaProfili}" var="p">
          <option value="${p.id_userProfile}" ${p.id_userProfile == bean.id_userProfile ? 'selected' : ''}>${fn:escapeXml(p.descrizione)}</option>
          </c:forEach>
        </select></td></tr>
    <tr><td>Scadenza (gg/mm/aaaa)</td><td><input type="text" name="dataScadenza" size="10" placeholder="gg/mm/aaaa" value="<fmt:formatDate value="${bean.dataScadenza}" pattern="dd/MM/yyyy"/>"></td></tr>
    <tr><td>Foto massime</td><td><input type="text" name="nFotoMax" size="6" value="${bean.NFotoMax}"></td></tr>
    <tr><td>Foto viste</td><td><input type="text" name="nFotoVisual" size="6" value="${bean.NFotoVisual}"></td></tr>
    <tr><td>Miniature</td><td><select name="flgMiniature">
          <option value="0" ${bean.flgMiniature != 1 ? 'selected' : ''}>No</option>
          <option value="1" ${bean.flgMiniature == 1 ? 'selected' : ''}>S&igrave;</option>
        </select></td></tr>
    <tr><td>Mailing list</td><td><select name="flgMl">
          <option value="0" ${bean.flgMl != 1 ? 'selected' : ''}>No</option>
          <option value="1" ${bean.flgMl == 1 ? 'selected' : ''}>S&igrave;</option>
        </select></td></tr>
  </table>
  <p><input type="submit" value="Salva"></p>
</form>

<c:if test="${idUsers > 0}">
<fieldset><legend>Rinnovo</legend>
  <a href="${svlt}?cmd=_rinnovaAnno&amp;id_users=${idUsers}">Rinnova 1 anno (1000 foto)</a> |
  <a href="${svlt}?cmd=_rinnovaAnno3&amp;id_users=${idUsers}">Rinnova 3 anni (3000 foto)</a> |
  <a href="${svlt}?cmd=_rinnova25&amp;id_users=${idUsers}">Rinnova 1 anno (25 foto)</a>
  <br>(solo per un utente da rinnovare; invia la mail di rinnovo)
</fieldset>

<fieldset><legend>Permessi</legend>
<c:choose>
  <c:when test="${empty listaAccessi}"><p>Nessun permesso specifico<c:if test="${bean.id_userProfile == 1}"> (profilo amministratore: 4 su tutto)</c:if>.</p></c:when>
  <c:otherwise>
<table class="list" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Permesso</th><th>Livello</th><th></th></tr>
  <c:forEach items="${listaAccessi}" var="a">
  <c:url var="delUrl" value="/admin/config/Users.abl">
    <c:param name="cmd" value="ar"/>
    <c:param name="act" value="delAccess"/>
    <c:param name="id_users" value="${idUsers}"/>
    <c:param name="permesso" value="${a.permesso}"/>
  </c:url>
  <tr>
    <td>${fn:escapeXml(a.permesso)}</td>
    <td>${a.flgGrant}</td>
    <td><a href="${fn:escapeXml(delUrl)}">cancella</a></td>
  </tr>
  </c:forEach>
</table>
  </c:otherwise>
</c:choose>
<form method="post" action="${svlt}">
  <input type="hidden" name="cmd" value="ar">
  <input type="hidden" name="act" value="addAccess">
  <input type="hidden" name="id_users" value="${idUsers}">
  <p>Permesso (nome tabella, es. GARA) <input type="text" name="permesso" size="20" maxlength="100" required>
     livello <select name="flgGrant">
       <option value="0">0</option><option value="1">1</option><option value="2">2</option>
       <option value="3">3</option><option value="4" selected>4</option>
     </select>
     <input type="submit" value="Aggiungi / modifica permesso"></p>
</form>
</fieldset>

<fieldset><legend>Diario foto scaricate</legend>
  <a href="${ctx}/admin/pg_RUS/LogFoto.abl?cmd=s&amp;id_users=${idUsers}">vedi il diario</a> |
  <a href="${svlt}?cmd=ar&amp;act=delLog&amp;id_users=${idUsers}" onclick="return confirm('Azzerare il diario delle foto scaricate?');">azzera il diario delle foto scaricate</a>
</fieldset>
</c:if>
</body>
</html>
