<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<c:set var="fs" value="${CR.flgTipoEvento == 0}"/>
<c:set var="pagina" value="${(fs ? CR.pageNumberFS : CR.pageNumberFE) > 0 ? (fs ? CR.pageNumberFS : CR.pageNumberFE) : 1}"/>
<h1>${fs ? 'Gare sportive' : 'Feste ed eventi'}</h1>
<ul class="gare">
  <c:forEach items="${list}" var="gara">
  <li><a href="${ctx}/Foto2.abl?cmd=s&amp;id_gara=${gara.id_gara}">${gara.descrizione}</a> - ${gara.localita}
      <fmt:formatDate value="${gara.dataGaraInizio}" pattern="dd/MM/yyyy"/></li>
  </c:forEach>
</ul>
<c:if test="${empty list}"><p>Nessun evento trovato.</p></c:if>
<c:set var="pageUrl" value="${ctx}/Gara.abl?cmd=_searchIndex&amp;flgTipoEvento=${CR.flgTipoEvento}&amp;id_tipoGara${fs ? 'FS' : 'FE'}=${param[fs ? 'id_tipoGaraFS' : 'id_tipoGaraFE']}&amp;localita${fs ? 'FS' : 'FE'}=${CR.localita}&amp;anno${fs ? 'FS' : 'FE'}=${CR.anno > 0 ? CR.anno : ''}&amp;flgMese${fs ? 'FS' : 'FE'}=${CR.flgMese > 0 ? CR.flgMese : ''}&amp;pageRowFS=${param.pageRowFS}&amp;pageNumber${fs ? 'FS' : 'FE'}="/>
<p>Pagina ${pagina} di ${list.getTotPages()} (${list.getTotNumberOfRecords()} eventi)
  <c:if test="${pagina > 1}"><a href="${pageUrl}${pagina - 1}">&laquo; precedente</a></c:if>
  <c:if test="${pagina < list.getTotPages()}"><a href="${pageUrl}${pagina + 1}">successiva &raquo;</a></c:if>
</p>
</body>
</html>
