<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: search of the coupons (CouponSvlt, cmd=s; also after cmd=_resetCoupon, _attivaCoupon, _generaCoupon,
     sql&act=del). Attributes: CR (CouponCR), list (Vectumerator of Coupon), msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/Coupon.abl"/>
<c:set var="crAttivi" value="${empty CR ? -1 : CR.flgAttivi}"/>
<c:set var="crUtilizzato" value="${empty CR ? -1 : CR.flgUtilizzato}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Coupon</title><link rel="stylesheet" href="${ctx}/_css/pg.css">
<style>
  fieldset { margin-bottom: 1em; }
</style>
</head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a></p>
<h1>Coupon</h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<form method="get" action="${svlt}">
  <input type="hidden" name="cmd" value="s">
  <table>
    <tr><td>Serie (contiene)</td><td><input type="text" name="serie" size="20" value="${fn:escapeXml(CR.serie)}"></td></tr>
    <tr><td>Codice</td><td><input type="text" name="codice" size="26" value="${fn:escapeXml(CR.codice)}"></td></tr>
    <tr><td>Usati (legati a un ordine)</td>
        <td><select name="flgAttivi">
              <option value="-1" ${crAttivi != 0 && crAttivi != 1 ? 'selected' : ''}>Tutti</option>
              <option value="0" ${crAttivi == 0 ? 'selected' : ''}>No</option>
              <option value="1" ${crAttivi == 1 ? 'selected' : ''}>S&igrave;</option>
            </select></td></tr>
    <tr><td>Flag utilizzato</td>
        <td><select name="flgUtilizzato">
              <option value="-1" ${crUtilizzato < 0 ? 'selected' : ''}>Tutti</option>
              <option value="0" ${crUtilizzato == 0 ? 'selected' : ''}>No</option>
              <option value="1" ${crUtilizzato == 1 ? 'selected' : ''}>S&igrave;</option>
            </select></td></tr>
  </table>
  <p><input type="submit" value="Cerca"> <a href="${svlt}?cmd=ni">Nuovo coupon</a></p>
</form>

<c:url var="csvUrl" value="/admin/pg_RUS/Coupon.abl">
  <c:param name="cmd" value="_couponCsv"/>
  <c:param name="serie" value="${CR.serie}"/>
  <c:param name="codice" value="${CR.codice}"/>
  <c:param name="flgAttivi" value="${crAttivi}"/>
  <c:param name="flgUtilizzato" value="${crUtilizzato}"/>
</c:url>
<p><a href="${fn:escapeXml(csvUrl)}" target="_blank">Esporta i coupon della ricerca in CSV</a></p>

<c:choose>
  <c:when test="${empty list}"><p>Nessun coupon trovato.</p></c:when>
  <c:otherwise>
<c:set var="pagina" value="${list.getPageNumber() > 0 ? list.getPageNumber() : 1}"/>
<c:set var="back" value="act=back&amp;pageRow=${list.getPageRows()}&amp;pageNumber="/>
<p>Pagina ${pagina} di ${list.getTotPages()} (${list.getTotNumberOfRecords()} coupon)
  <c:if test="${pagina > 1}"><a href="${svlt}?cmd=s&amp;${back}${pagina - 1}">&laquo; precedente</a></c:if>
  <c:if test="${pagina < list.getTotPages()}"><a href="${svlt}?cmd=s&amp;${back}${pagina + 1}">successiva &raquo;</a></c:if>
</p>
<table class="list" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Id</th><th>Codice</th><th>Serie</th><th>N. foto</th><th>Usato</th><th>Operazioni</th></tr>
  <c:forEach items="${list}" var="cp">
  <tr>
    <td>${cp.id_coupon}</td>
    <td><a href="${svlt}?cmd=sh&amp;id_coupon=${cp.id_coupon}">${fn:escapeXml(cp.codice)}</a></td>
    <td>${fn:escapeXml(cp.serie)}</td>
    <td>${cp.NFoto}</td>
    <td><c:choose><c:when test="${cp.id_rigaDocumento > 0}">S&igrave; (riga ordine ${cp.id_rigaDocumento})</c:when><c:otherwise>No</c:otherwise></c:choose></td>
    <td>
      <a href="${svlt}?cmd=sh&amp;id_coupon=${cp.id_coupon}">modifica</a> |
      <a href="${svlt}?cmd=_resetCoupon&amp;id_coupon=${cp.id_coupon}&amp;${back}${pagina}">disattiva</a> |
      <a href="${svlt}?cmd=_attivaCoupon&amp;id_coupon=${cp.id_coupon}&amp;${back}${pagina}">attiva</a>
    </td>
  </tr>
  </c:forEach>
</table>
  </c:otherwise>
</c:choose>

<fieldset><legend>Genera coupon</legend>
<form method="post" action="${svlt}">
  <input type="hidden" name="cmd" value="_generaCoupon">
  Numero coupon <input type="text" name="numCoupon" size="4" required>
  foto per coupon <input type="text" name="nFoto1" size="4" required>
  serie <input type="text" name="serie1" size="20" maxlength="100" required>
  <input type="submit" value="Genera">
</form>
</fieldset>

<fieldset><legend>Stampa etichette (PDF A4, 3 x 8)</legend>
<form method="post" action="${svlt}" target="_blank">
  <input type="hidden" name="cmd" value="_stampaCoupon">
  Serie <input type="text" name="serie" size="20" value="${fn:escapeXml(CR.serie)}" required>
  etichette gi&agrave; usate da saltare <input type="text" name="numLabel" size="3" value="0">
  <input type="submit" value="Stampa">
</form>
</fieldset>
</body>
</html>
