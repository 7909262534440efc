<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: search of the users (UsersSvlt, cmd=s; also after cmd=_rinnovaAnnoCR, _rinnovaAnno3CR, _creaCodaMsg).
     Attributes: CR (UsersCR), list (Vectumerator of Users), listaProfili, listaTemplateMsg, msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/config/Users.abl"/>
<c:set var="crMl" value="${empty CR ? -1 : CR.flgMl}"/>
<c:set var="crScaduto" value="${empty CR ? -1 : CR.flgScaduto}"/>
<c:set var="crMiniature" value="${empty CR ? -1 : CR.flgMiniature}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Utenti</title><link rel="stylesheet" href="${ctx}/_css/pg.css">
<style>
  fieldset { margin-bottom: 1em; }
</style>
</head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a></p>
<h1>Utenti</h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<form method="get" action="${svlt}">
  <input type="hidden" name="cmd" value="s">
  <table>
    <tr><td>Testo (nome, cognome, e-mail, cod. fiscale, login)</td>
        <td><input type="text" name="searchTxt" size="40" value="${fn:escapeXml(CR.searchTxt)}"></td></tr>
    <tr><td>E-mail (contiene)</td><td><input type="text" name="eMail" size="30" value="${fn:escapeXml(CR.EMail)}"></td></tr>
    <tr><td>Valido</td>
        <td><select name="flgValido">
              <option value="" ${empty CR.flgValido ? 'selected' : ''}>Tutti</option>
              <option value="S" ${CR.flgValido == 'S' ? 'selected' : ''}>S&igrave;</option>
              <option value="N" ${CR.flgValido == 'N' ? 'selected' : ''}>No</option>
            </select></td></tr>
    <tr><td>Profilo</td>
        <td><select name="id_userProfile">
              <option value="0">Tutti</option>
              <c:forEach items="${listaProfili}" var="p">
              <option value="${p.id_userProfile}" ${p.id_userProfile == CR.id_userProfile ? 'selected' : ''}>${fn:escapeXml(p.descrizione)}</option>
              </c:forEach>
            </select></td></tr>
    <tr><td>Mailing list</td>
        <td><select name="flgMl">
              <option value="-1" ${crMl < 0 ? 'selected' : ''}>Tutti</option>
              <option value="0" ${crMl == 0 ? 'selected' : ''}>No</option>
              <option value="1" ${crMl == 1 ? 'selected' : ''}>S&igrave;</option>
            </select></td></tr>
    <tr><td>Scaduti (data o foto esaurite)</td>
        <td><select name="flgScaduto">
              <option value="-1" ${crScaduto != 0 && crScaduto != 1 ? 'selected' : ''}>Tutti</option>
              <option value="0" ${crScaduto == 0 ? 'selected' : ''}>No</option>
              <option value="1" ${crScaduto == 1 ? 'selected' : ''}>S&igrave;</option>
            </select></td></tr>
    <tr><td>Miniature</td>
        <td><select name="flgMiniature">
              <option value="-1" ${crMiniature != 0 && crMiniature != 1 ? 'selected' : ''}>Tutti</option>
              <option value="0" ${crMiniature == 0 ? 'selected' : ''}>No</option>
              <option value="1" ${crMiniature == 1 ? 'selected' : ''}>S&igrave;</option>
            </select></td></tr>
  </table>
  <p><input type="submit" value="Cerca"> <a href="${svlt}?cmd=ni">Nuovo utente</a></p>
</form>

<c:choose>
  <c:when test="${empty list}"><p>Nessun utente trovato.</p></c:when>
  <c:otherwise>
<c:set var="pagina" value="${list.getPageNumber() > 0 ? list.getPageNumber() : 1}"/>
<c:set var="back" value="act=back&amp;pageRow=${list.getPageRows()}&amp;pageNumber="/>
<p>Pagina ${pagina} di ${list.getTotPages()} (${list.getTotNumberOfRecords()} utenti)
  <c:if test="${pagina > 1}"><a href="${svlt}?cmd=s&amp;${back}${pagina - 1}">&laquo; precedente</a></c:if>
  <c:if test="${pagina < list.getTotPages()}"><a href="${svlt}?cmd=s&amp;${back}${pagina + 1}">successiva &raquo;</a></c:if>
</p>
<table class="list" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Id</th><th>Login</th><th>Cognome nome</th><th>E-mail</th><th>Profilo</th><th>Valido</th><th>Scadenza</th><th>Foto viste / max</th><th>Rinnovo</th></tr>
  <c:forEach items="${list}" var="u">
  <tr>
    <td>${u.id_users}</td>
    <td><a href="${svlt}?cmd=sh&amp;id_users=${u.id_users}">${fn:escapeXml(u.login)}</a></td>
    <td>${fn:escapeXml(u.cognome)} ${fn:escapeXml(u.nome)}</td>
    <td>${fn:escapeXml(u.EMail)}</td>
    <td>${fn:escapeXml(u.userProfile.descrizione)}</td>
    <td>${u.flgValido}</td>
    <td><fmt:formatDate value="${u.dataScadenza}" pattern="dd/MM/yyyy"/></td>
    <td>${u.NFotoVisual} / ${u.NFotoMax}</td>
    <td>
      <a href="${svlt}?cmd=_rinnovaAnnoCR&amp;id_users=${u.id_users}&amp;${back}${pagina}">1 anno</a> |
      <a href="${svlt}?cmd=_rinnovaAnno3CR&amp;id_users=${u.id_users}&amp;${back}${pagina}">3 anni</a>
    </td>
  </tr>
  </c:forEach>
</table>
  </c:otherwise>
</c:choose>

<fieldset><legend>Coda messaggi agli iscritti alla mailing list della ricerca</legend>
<form method="post" action="${svlt}">
  <input type="hidden" name="cmd" value="_creaCodaMsg">
  <input type="hidden" name="searchTxt" value="${fn:escapeXml(CR.searchTxt)}">
  <input type="hidden" name="eMail" value="${fn:escapeXml(CR.EMail)}">
  <input type="hidden" name="flgValido" value="${fn:escapeXml(CR.flgValido)}">
  <input type="hidden" name="id_userProfile" value="${empty CR ? 0 : CR.id_userProfile}">
  <input type="hidden" name="flgMl" value="1">
  <input type="hidden" name="flgScaduto" value="${crScaduto}">
  <input type="hidden" name="flgMiniature" value="${crMiniature}">
  Modello <select name="id_templateMsg" required>
    <option value="">-- scegli --</option>
    <c:forEach items="${listaTemplateMsg}" var="tm">
    <option value="${tm.id_templateMsg}">${fn:escapeXml(tm.descrizione)}</option>
    </c:forEach>
  </select>
  <input type="submit" value="Crea la coda messaggi">
  (solo gli utenti della ricerca iscritti alla mailing list)
</form>
</fieldset>
</body>
</html>
