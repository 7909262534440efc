<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>${bean.descrizione}</h1>
<form method="get" action="${ctx}/Foto2.abl">
  <input type="hidden" name="cmd" value="s">
  <input type="hidden" name="id_gara" value="${CR.id_gara}">
  <p>Punto foto <select name="id_puntoFoto"><option value="0">Tutti</option>
    <c:forEach items="${listaPuntiFoto}" var="pf"><option value="${pf.id_puntoFoto}" ${pf.id_puntoFoto == CR.id_puntoFoto ? 'selected' : ''}>${pf.descrizionePuntoFoto}</option></c:forEach>
  </select>
  Tipo <select name="tipoPuntoFoto"><option value="">Tutti</option>
    <c:forEach items="${listaTipiPuntoFoto}" var="tp"><option ${tp.tipoPuntoFoto == CR.tipoPuntoFoto ? 'selected' : ''}>${tp.tipoPuntoFoto}</option></c:forEach>
  </select>
  Pettorale <input type="text" name="pettorale" size="6" value="${CR.pettorale}">
  <input type="submit" value="Cerca"></p>
  <p>Vista: <input type="submit" name="flgVisCompattaS" value="C"> compatta
     <input type="submit" name="flgVisCompattaS" value="E"> estesa</p>
</form>
<div class="foto ${CR.flgVisCompatta == 1 ? 'compatta' : 'estesa'}">
  <c:forEach items="${list}" var="f">
  <div class="tn"><a href="${ctx}/Foto2.abl?cmd=_mostraFoto&amp;id_foto=${f.id_foto}"><img src="${ctx}/fotoTn/${f.file}-${f.id_foto}.jpg" alt="${f.file}"></a>
    <c:if test="${CR.flgVisCompatta != 1}"><br>${f.file} ${f.puntoFoto.descrizionePuntoFoto} <span class="pettorali">${f.pettorali}</span></c:if>
  </div>
  </c:forEach>
</div>
<c:if test="${not empty CR.id_gara && empty list}"><p>Nessuna foto trovata.</p></c:if>
<c:set var="pagina" value="${empty pageNumber ? (empty param.pageNumber ? 1 : param.pageNumber) : pageNumber}"/>
<c:set var="pageUrl" value="${ctx}/Foto2.abl?cmd=s&amp;id_gara=${CR.id_gara}&amp;id_puntoFoto=${CR.id_puntoFoto}&amp;tipoPuntoFoto=${CR.tipoPuntoFoto}&amp;pettorale=${CR.pettorale}&amp;pageRow=${CR.pageRow}&amp;pageNumber="/>
<p>Pagina ${pagina} di ${list.getTotPages()} (${list.getTotNumberOfRecords()} foto)
  <c:if test="${pagina > 1}"><a href="${pageUrl}${pagina - 1}">&laquo; precedente</a></c:if>
  <c:if test="${pagina < list.getTotPages()}"><a href="${pageUrl}${pagina + 1}">successiva &raquo;</a></c:if>
</p>
</body>
</html>
