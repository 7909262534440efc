<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: one photo (FotoSvlt, cmd=sh / sql). Attributes: bean (Foto), listaPuntiFoto, listaTipiPuntoFoto, msg.
     Saving with act2=next / act2=prev shows the next / previous photo of the last search. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/Foto.abl"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Foto ${bean.id_foto}</title><link rel="stylesheet" href="${ctx}/_css/pg.css">
<style>
  .anteprima img { max-width: 600px; max-height: 600px; border: 1px solid #ccc; }
</style>
</head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a> |
   <a href="${svlt}?cmd=s&amp;act=back">Elenco foto</a>
   <c:if test="${bean.id_gara > 0}"> | <a href="${ctx}/admin/pg_RUS/Gara.abl?cmd=sh&amp;id_gara=${bean.id_gara}">Gara ${bean.id_gara}</a></c:if></p>
<h1>Foto ${bean.id_foto} ${fn:escapeXml(bean.file)}</h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<c:choose>
<c:when test="${bean.id_foto > 0}">
<form method="post" action="${svlt}">
  <input type="hidden" name="cmd" value="sql">
  <input type="hidden" name="id_foto" value="${bean.id_foto}">
  <table>
    <tr><td>Id foto</td><td>${bean.id_foto}</td></tr>
    <tr><td>File</td><td><input type="text" name="file" size="50" maxlength="500" value="${fn:escapeXml(bean.file)}"></td></tr>
    <tr><td>Pettorali (separati da virgola)</td><td><input type="text" name="pettorali" size="50" maxlength="1000" value="${fn:escapeXml(bean.pettorali)}" autofocus></td></tr>
    <tr><td>Id gara</td><td><input type="text" name="id_gara" size="6" value="${bean.id_gara}"></td></tr>
    <tr><td>Punto foto</td><td><select name="id_puntoFoto">
          <c:set var="pfTrovato" value="false"/>
          <c:forEach items="${listaPuntiFoto}" var="p">
          <c:if test="${p.id_puntoFoto == bean.id_puntoFoto}"><c:set var="pfTrovato" value="true"/></c:if>
          <option value="${p.id_puntoFoto}" ${p.id_puntoFoto == bean.id_puntoFoto ? 'selected' : ''}>${p.id_puntoFoto} - ${fn:escapeXml(p.descrizioneCompleta)}</option>
          </c:forEach>
          <c:if test="${not pfTrovato}">
          <option value="${bean.id_puntoFoto}" selected>${bean.id_puntoFoto} - ${fn:escapeXml(bean.puntoFoto.descrizionePuntoFoto)}</option>
          </c:if>
        </select></td></tr>
    <tr><td>Visualizzazioni</td><td>${bean.impression}<c:if test="${not empty bean.dataUltimaVisual}"> (ultima <fmt:formatDate value="${bean.dataUltimaVisual}" pattern="dd/MM/yyyy"/>)</c:if></td></tr>
    <tr><td>Foto inviata al sito www</td><td>${bean.flgFotoInviata == 1 ? 'S&igrave;' : 'No'}
        &nbsp; Pettorali inviati: ${bean.flgPettoraleInviato == 1 ? 'S&igrave;' : 'No'}
        <c:if test="${bean.id_fotoExport > 0}">&nbsp; Id remoto: ${bean.id_fotoExport}</c:if></td></tr>
  </table>
  <p><input type="submit" value="Salva">
     <button type="submit" name="act2" value="prev">&laquo; Salva e precedente</button>
     <button type="submit" name="act2" value="next">Salva e successiva &raquo;</button></p>
</form>
<p class="anteprima"><a href="${svlt}?cmd=foto&amp;id_foto=${bean.id_foto}"><img src="${ctx}/fotoTnAdmin/${fn:escapeXml(bean.file)}-${bean.id_foto}.jpg" alt="${fn:escapeXml(bean.file)}"></a></p>
</c:when>
<c:otherwise><p>Foto non trovata.</p></c:otherwise>
</c:choose>
</body>
</html>
