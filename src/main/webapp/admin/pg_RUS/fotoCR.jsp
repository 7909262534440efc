<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: search of the photos (FotoSvlt, cmd=s). Attributes: CR (FotoCR), list (Vectumerator of Foto,
     only when a race, a file or a photo id is given), listaPuntiFoto, listaTipiPuntoFoto, msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/Foto.abl"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Foto</title><link rel="stylesheet" href="${ctx}/_css/pg.css">
<style>
  .tn { display: inline-block; vertical-align: top; width: 170px; margin: 4px; padding: 4px; border: 1px solid #ccc; font-size: small; }
  .tn img { max-width: 160px; max-height: 160px; }
</style>
</head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a>
   <c:if test="${CR.id_gara > 0}"> | <a href="${ctx}/admin/pg_RUS/Gara.abl?cmd=sh&amp;id_gara=${CR.id_gara}">Gara ${CR.id_gara}</a></c:if></p>
<h1>Foto</h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<form method="get" action="${svlt}">
  <input type="hidden" name="cmd" value="s">
  <table>
    <tr><td>Id gara</td>
        <td><input type="text" name="id_gara" size="6" value="${CR.id_gara > 0 ? CR.id_gara : ''}">
            <c:if test="${CR.id_gara > 0}">${fn:escapeXml(CR.gara.descrizione)} <fmt:formatDate value="${CR.gara.dataGaraInizio}" pattern="dd/MM/yyyy"/></c:if></td></tr>
    <tr><td>Punto foto</td>
        <td><select name="id_puntoFoto">
              <option value="0">Tutti</option>
              <c:forEach items="${listaPuntiFoto}" var="p">
              <option value="${p.id_puntoFoto}" ${p.id_puntoFoto == CR.id_puntoFoto ? 'selected' : ''}>${fn:escapeXml(p.descrizionePuntoFoto)} (${fn:escapeXml(p.pathRelativoFoto)})</option>
              </c:forEach>
            </select></td></tr>
    <tr><td>Tipo punto foto</td>
        <td><select name="tipoPuntoFoto">
              <option value="">Tutti</option>
              <c:forEach items="${listaTipiPuntoFoto}" var="tp">
              <option value="${fn:escapeXml(tp.tipoPuntoFoto)}" ${tp.tipoPuntoFoto == CR.tipoPuntoFoto ? 'selected' : ''}>${fn:escapeXml(tp.tipoPuntoFoto)}</option>
              </c:forEach>
            </select></td></tr>
    <tr><td>File (contiene)</td><td><input type="text" name="file" size="30" value="${fn:escapeXml(CR.file)}"></td></tr>
    <tr><td>Pettorale</td><td><input type="text" name="pettorale" size="8" value="${fn:escapeXml(CR.pettorale)}">
        <label><input type="checkbox" name="flgConPettorali" value="1" ${CR.flgConPettorali == 1 ? 'checked' : ''}> solo foto con pettorali</label></td></tr>
    <tr><td>Id foto</td><td><input type="text" name="id_fotoS" size="8" value="${CR.id_fotoS > 0 ? CR.id_fotoS : ''}">
        <c:if test="${CR.id_fotoS > 0}"><a href="${svlt}?cmd=sh&amp;id_foto=${CR.id_fotoS}">apri la foto ${CR.id_fotoS}</a></c:if></td></tr>
  </table>
  <p><input type="submit" value="Cerca"> <a href="${svlt}?cmd=s&amp;act=back">ultima ricerca</a></p>
</form>

<c:choose>
  <c:when test="${empty list}">
    <p><c:choose>
      <c:when test="${CR.id_gara > 0 || CR.id_fotoS > 0 || not empty CR.file}">Nessuna foto trovata.</c:when>
      <c:otherwise>Indicare una gara, un file o un id foto.</c:otherwise>
    </c:choose></p>
  </c:when>
  <c:otherwise>
<c:set var="pagina" value="${list.getPageNumber() > 0 ? list.getPageNumber() : 1}"/>
<c:set var="pageUrl" value="${svlt}?cmd=s&amp;act=back&amp;pageRow=${list.getPageRows()}&amp;pageNumber="/>
<p>Pagina ${pagina} di ${list.getTotPages()} (${list.getTotNumberOfRecords()} foto)
  <c:if test="${pagina > 1}"><a href="${pageUrl}1">&laquo;&laquo; prima</a> <a href="${pageUrl}${pagina - 1}">&laquo; precedente</a></c:if>
  <c:if test="${pagina < list.getTotPages()}"><a href="${pageUrl}${pagina + 1}">successiva &raquo;</a> <a href="${pageUrl}${list.getTotPages()}">ultima &raquo;&raquo;</a></c:if>
</p>
<div class="foto">
  <c:forEach items="${list}" var="f">
  <div class="tn">
    <a href="${svlt}?cmd=foto&amp;id_foto=${f.id_foto}"><img src="${ctx}/fotoTnAdmin/${fn:escapeXml(f.file)}-${f.id_foto}.jpg" alt="${fn:escapeXml(f.file)}"></a><br>
    <a href="${svlt}?cmd=sh&amp;id_foto=${f.id_foto}">${f.id_foto} - ${fn:escapeXml(f.file)}</a><br>
    ${fn:escapeXml(f.puntoFoto.descrizionePuntoFoto)}<br>
    Pettorali: ${fn:escapeXml(f.pettorali)}
  </div>
  </c:forEach>
</div>
<p>Pagina ${pagina} di ${list.getTotPages()}
  <c:if test="${pagina > 1}"><a href="${pageUrl}${pagina - 1}">&laquo; precedente</a></c:if>
  <c:if test="${pagina < list.getTotPages()}"><a href="${pageUrl}${pagina + 1}">successiva &raquo;</a></c:if>
</p>
  </c:otherwise>
</c:choose>
</body>
</html>
