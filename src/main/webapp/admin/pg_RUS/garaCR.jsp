<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: search of the races (GaraSvlt, cmd=s). Attributes: CR (GaraCR), list (Vectumerator of Gara), msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/Gara.abl"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Gare</title><link rel="stylesheet" href="${ctx}/_css/pg.css"></head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a></p>
<h1>Gare e punti foto</h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<c:if test="${CR.modGara}">
  <p class="msg">&Egrave; impostata una gara in modifica (MODGARA):
    <a href="${svlt}?cmd=s">apri la gara in modifica</a> |
    <a href="${svlt}?cmd=_annullaModGaraCR">annulla la gara in modifica</a></p>
</c:if>

<form method="get" action="${svlt}">
  <input type="hidden" name="cmd" value="s">
  <table>
    <tr><td>Testo (descrizione o localit&agrave;)</td>
        <td><input type="text" name="searchTxt" size="40" value="${fn:escapeXml(CR.searchTxt)}"></td></tr>
    <tr><td>Tipo gara</td>
        <td><select name="id_tipoGara">
              <option value="0">Tutti</option>
              <c:forEach items="${CR.tipoGara.findAll()}" var="t">
              <option value="${t.id_tipoGara}" ${t.id_tipoGara == CR.id_tipoGara ? 'selected' : ''}>${t.descrizioneCompleta}</option>
              </c:forEach>
            </select></td></tr>
    <tr><td>Data inizio dal (gg/mm/aaaa)</td>
        <td><input type="text" name="dataGaraInizioDa" size="10" placeholder="gg/mm/aaaa" value="<fmt:formatDate value="${CR.dataGaraInizioDa}" pattern="dd/MM/yyyy"/>">
            al <input type="text" name="dataGaraInizioA" size="10" placeholder="gg/mm/aaaa" value="<fmt:formatDate value="${CR.dataGaraInizioA}" pattern="dd/MM/yyyy"/>"></td></tr>
  </table>
  <p><input type="submit" value="Cerca"> <a href="${svlt}?cmd=ni">Nuova gara</a></p>
</form>

<c:choose>
  <c:when test="${empty list}"><p>Nessuna gara trovata.</p></c:when>
  <c:otherwise>
<table class="list" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Id</th><th>Descrizione</th><th>Localit&agrave;</th><th>Inizio</th><th>Fine</th><th>Tipo</th><th>Stato</th><th>Gratuita</th><th>Cod. remoto</th><th>Percorso</th></tr>
  <c:forEach items="${list}" var="g">
  <tr>
    <td>${g.id_gara}</td>
    <td><a href="${svlt}?cmd=sh&amp;id_gara=${g.id_gara}">${fn:escapeXml(g.descrizione)}</a></td>
    <td>${fn:escapeXml(g.localita)}</td>
    <td><fmt:formatDate value="${g.dataGaraInizio}" pattern="dd/MM/yyyy"/></td>
    <td><fmt:formatDate value="${g.dataGaraFine}" pattern="dd/MM/yyyy"/></td>
    <td>${g.tipoGara.descrizioneCompleta}</td>
    <td>${g.eventoInLinea}</td>
    <td>${g.flgFree == 1 ? 'S&igrave;' : 'No'}</td>
    <td>${g.codGara}</td>
    <td>${fn:escapeXml(g.pathBase)}</td>
  </tr>
  </c:forEach>
</table>
<c:set var="pagina" value="${list.getPageNumber() > 0 ? list.getPageNumber() : 1}"/>
<p>Pagina ${pagina} di ${list.getTotPages()} (${list.getTotNumberOfRecords()} gare)
  <c:if test="${pagina > 1}"><a href="${svlt}?cmd=s&amp;act=back&amp;pageRow=${list.getPageRows()}&amp;pageNumber=${pagina - 1}">&laquo; precedente</a></c:if>
  <c:if test="${pagina < list.getTotPages()}"><a href="${svlt}?cmd=s&amp;act=back&amp;pageRow=${list.getPageRows()}&amp;pageNumber=${pagina + 1}">successiva &raquo;</a></c:if>
</p>
  </c:otherwise>
</c:choose>
</body>
</html>
