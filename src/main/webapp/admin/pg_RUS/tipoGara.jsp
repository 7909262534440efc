<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: one race type (TipoGaraSvlt, cmd=sh / ni / sql). Attributes: bean (TipoGara; none for cmd=ni, whose
     parent comes from the parameter id_tipoGaraPadre), msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/TipoGara.abl"/>
<c:set var="idTipo" value="${empty bean ? 0 : bean.id_tipoGara}"/>
<%-- the parent: from the bean, else (new record) from the request --%>
<c:set var="idPadre" value="0"/>
<c:catch><fmt:parseNumber var="idPadre" value="${not empty bean ? bean.id_tipoGaraPadre : (empty param.id_tipoGaraPadre ? '0' : param.id_tipoGaraPadre)}" integerOnly="true"/></c:catch>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Tipo gara</title><link rel="stylesheet" href="${ctx}/_css/pg.css"></head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a> |
   <a href="${svlt}?id_tipoGaraPadre=${idPadre}">Elenco tipi gara<c:if test="${idPadre > 0}"> del padre</c:if></a>
   <c:if test="${idTipo > 0}"> |
   <a href="${svlt}?id_tipoGaraPadre=${idTipo}">Sotto-tipi di questo tipo</a> |
   <a href="${svlt}?cmd=ni&amp;id_tipoGaraPadre=${idTipo}">Nuovo sotto-tipo</a></c:if></p>
<h1><c:choose><c:when test="${idTipo > 0}">Tipo gara ${idTipo}: ${fn:escapeXml(bean.descrizione)}</c:when><c:otherwise>Nuovo tipo gara</c:otherwise></c:choose></h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<form method="post" action="${svlt}" enctype="multipart/form-data">
  <input type="hidden" name="cmd" value="sql">
  <input type="hidden" name="id_tipoGara" value="${idTipo}">
  <input type="hidden" name="id_tipoGaraPadre" value="${idPadre}">
  <table>
    <tr><td>Padre</td><td><c:choose>
          <c:when test="${idPadre == 0}">Radice</c:when>
          <c:when test="${not empty bean}">${idPadre} - ${fn:replace(fn:escapeXml(bean.tipoGaraPadre.descrizioneCompleta), '&amp;raquo;', '&raquo;')}</c:when>
          <c:otherwise>tipo gara ${idPadre}</c:otherwise>
        </c:choose></td></tr>
    <tr><td>Descrizione</td><td><input type="text" name="descrizione" size="50" maxlength="255" value="${fn:escapeXml(bean.descrizione)}" required></td></tr>
    <tr><td>Ordine</td><td><input type="text" name="ordine" size="6" value="${empty bean ? '' : bean.ordine}"> (vuoto o 0: calcolato dopo l'ultimo fratello)</td></tr>
    <tr><td>Visibilit&agrave;</td><td><select name="flgNascondi">
          <option value="0" ${empty bean || bean.flgNascondi != 1 ? 'selected' : ''}>0 - visibile</option>
          <option value="1" ${not empty bean && bean.flgNascondi == 1 ? 'selected' : ''}>1 - nascosto</option>
        </select></td></tr>
    <c:if test="${idTipo > 0}">
    <tr><td>Descrizione completa</td><td>${fn:replace(fn:escapeXml(bean.descrizioneR), '&amp;raquo;', '&raquo;')}</td></tr>
    <tr><td>Livello</td><td>${bean.livello}</td></tr>
    <tr><td>Indici</td><td>${fn:escapeXml(bean.indici)}</td></tr>
    <tr><td>Foglia</td><td>${bean.flgFoglia == 1 ? 'S&igrave;' : 'No'}</td></tr>
    </c:if>
    <tr><td>Immagini 1, 2, 3 (jpg)</td><td><input type="file" name="img1" accept=".jpg"> <input type="file" name="img2" accept=".jpg"> <input type="file" name="img3" accept=".jpg"></td></tr>
  </table>
  <p><input type="submit" value="Salva"> (livello, indici e descrizione completa sono ricalcolati al salvataggio)</p>
</form>
</body>
</html>
