<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: the log of the photos downloaded (LogFotoSvlt, cmd=s). Attributes: CR (LogFotoCR), list
     (Vectumerator of LogFoto, only when at least one criterion is given), msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/LogFoto.abl"/>
<%-- the criteria: from CR after a search, else from the request --%>
<c:set var="crUsers" value="${not empty CR ? (CR.id_users > 0 ? CR.id_users : '') : param.id_users}"/>
<c:set var="crDescrizione" value="${not empty CR ? CR.descrizione : param.descrizione}"/>
<c:set var="crFile" value="${not empty CR ? CR.descrizioneFotoNuove : param.descrizioneFotoNuove}"/>
<c:set var="crIp" value="${not empty CR ? CR.ipAddress : param.ipAddress}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Diario foto scaricate</title><link rel="stylesheet" href="${ctx}/_css/pg.css"></head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a></p>
<h1>Diario foto scaricate</h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<form method="get" action="${svlt}">
  <input type="hidden" name="cmd" value="s">
  <table>
    <tr><td>Id utente</td><td><input type="text" name="id_users" size="8" value="${fn:escapeXml(crUsers)}">
        <c:if test="${CR.id_users > 0}">${fn:escapeXml(CR.users.login)} ${fn:escapeXml(CR.users.cognomeNome)}</c:if></td></tr>
    <tr><td>Descrizione (contiene)</td><td><input type="text" name="descrizione" size="40" value="${fn:escapeXml(crDescrizione)}"></td></tr>
    <tr><td>File della foto (contiene)</td><td><input type="text" name="descrizioneFotoNuove" size="30" value="${fn:escapeXml(crFile)}"></td></tr>
    <tr><td>Indirizzo IP (contiene)</td><td><input type="text" name="ipAddress" size="20" value="${fn:escapeXml(crIp)}"></td></tr>
  </table>
  <p><input type="submit" value="Cerca"> (indicare almeno un criterio)</p>
</form>

<c:choose>
  <c:when test="${empty CR}"><p>Indicare almeno un criterio di ricerca.</p></c:when>
  <c:when test="${empty list}"><p>Nessuno scaricamento trovato.</p></c:when>
  <c:otherwise>
<c:set var="pagina" value="${list.getPageNumber() > 0 ? list.getPageNumber() : 1}"/>
<c:url var="pageUrl" value="/admin/pg_RUS/LogFoto.abl">
  <c:param name="cmd" value="s"/>
  <c:param name="id_users" value="${CR.id_users}"/>
  <c:param name="descrizione" value="${CR.descrizione}"/>
  <c:param name="descrizioneFotoNuove" value="${CR.descrizioneFotoNuove}"/>
  <c:param name="ipAddress" value="${CR.ipAddress}"/>
</c:url>
<p>Pagina ${pagina} di ${list.getTotPages()} (${list.getTotNumberOfRecords()} scaricamenti)
  <c:if test="${pagina > 1}"><a href="${fn:escapeXml(pageUrl)}&amp;pageNumber=${pagina - 1}">&laquo; precedente</a></c:if>
  <c:if test="${pagina < list.getTotPages()}"><a href="${fn:escapeXml(pageUrl)}&amp;pageNumber=${pagina + 1}">successiva &raquo;</a></c:if>
</p>
<table class="list" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Data</th><th>Utente</th><th>Foto</th><th>Indirizzo IP</th><th>Descrizione</th></tr>
  <c:forEach items="${list}" var="l">
  <tr>
    <td><fmt:formatDate value="${l.dataLog}" pattern="dd/MM/yyyy"/></td>
    <td><c:if test="${l.id_users > 0}">${l.id_users} - ${fn:escapeXml(l.users.login)} ${fn:escapeXml(l.users.cognomeNome)}</c:if></td>
    <td><c:if test="${l.id_foto > 0}"><a href="${ctx}/admin/pg_RUS/Foto.abl?cmd=sh&amp;id_foto=${l.id_foto}">${l.id_foto} - ${fn:escapeXml(l.foto.file)}</a></c:if></td>
    <td>${fn:escapeXml(l.ipAddress)}</td>
    <td>${fn:escapeXml(l.descrizione)}</td>
  </tr>
  </c:forEach>
</table>
  </c:otherwise>
</c:choose>
</body>
</html>
