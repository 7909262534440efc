<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<c:set var="req" value="${pageContext.request}"/>
<c:set var="ret" value="${req.scheme}://${req.serverName}:${req.serverPort}${ctx}/RicevutaSella.abl"/>
<h1>Pagamento con carta: ${bean.tipoDocumento.descrizione} n. ${bean.numeroDocumento}</h1>
<table class="list">
  <c:forEach items="${righeDocumento}" var="rd">
  <tr><td>${rd.descrizioneRiga}</td><td><fmt:formatNumber value="${rd.importo}" minFractionDigits="2" maxFractionDigits="2"/></td></tr>
  </c:forEach>
  <tr><td>Totale</td><td><fmt:formatNumber value="${bean.totale}" minFractionDigits="2" maxFractionDigits="2"/></td></tr>
</table>
<p><a href="${bean.getUrlPagamento(ret)}">Paga sul sito sicuro della banca</a></p>
<p><a href="${ctx}/Ordine.abl?cmd=sh&amp;id_documento=${bean.id_documento}">Torna all'ordine</a></p>
</body>
</html>
