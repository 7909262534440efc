<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Cerca un evento</h1>
<form method="get" action="${ctx}/Gara.abl">
  <p>Tipo di evento
    <select name="flgTipoEvento">
      <option value="0">Gare sportive</option>
      <option value="1" ${param.flgTipoEvento == '1' ? 'selected' : ''}>Feste ed eventi</option>
    </select></p>
  <p>Periodo delle gare (gg/mm/aaaa - gg/mm/aaaa) <input type="text" name="datarangeFe" size="25" value="${param.datarangeFe}"></p>
  <p>Periodo di feste ed eventi (gg/mm/aaaa - gg/mm/aaaa) <input type="text" name="datarangeFer" size="25" value="${param.datarangeFer}"></p>
  <p>Localit&agrave; <input type="text" name="localita" value="${CR.localita}">
     Anno <input type="text" name="anno" size="4" value="${CR.anno > 0 ? CR.anno : ''}"></p>
  <p><input type="submit" value="Cerca"></p>
</form>
<table class="list">
  <tr><th>Evento</th><th>Localit&agrave;</th><th>Data</th></tr>
  <c:forEach items="${list}" var="gara">
  <tr><td><a href="${ctx}/Foto2.abl?cmd=s&amp;id_gara=${gara.id_gara}">${gara.descrizione}</a></td><td>${gara.localita}</td>
      <td><fmt:formatDate value="${gara.dataGaraInizio}" pattern="dd/MM/yyyy"/></td></tr>
  </c:forEach>
</table>
<c:if test="${empty list}"><p>Nessun evento trovato.</p></c:if>
</body>
</html>
