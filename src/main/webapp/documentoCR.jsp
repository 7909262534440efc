<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<c:choose>
  <c:when test="${empty sessionScope.utenteLogon}">
    <p>Per vedere i tuoi ordini <a href="${ctx}/pg/logon.jsp">accedi</a>.</p>
  </c:when>
  <c:otherwise>
    <c:if test="${not empty user}">
      <p>Abbonamento valido fino al <fmt:formatDate value="${user.dataScadenza}" pattern="dd/MM/yyyy"/>,
         foto scaricate ${user.NFotoVisual} di ${user.NFotoMax}.</p>
    </c:if>
    <h1>I tuoi ordini</h1>
    <table class="list">
      <tr><th>Documento</th><th>Data</th><th>Descrizione</th><th>Importo</th><th>Pagato</th></tr>
      <c:forEach items="${listRD}" var="rd">
      <tr><td><a href="${ctx}/Ordine.abl?cmd=sh&amp;id_documento=${rd.id_documento}">${rd.documento.tipoDocumento.descrizione} n. ${rd.documento.numeroDocumento}</a></td>
          <td><fmt:formatDate value="${rd.documento.dataDocumento}" pattern="dd/MM/yyyy"/></td>
          <td>${rd.descrizioneRiga}</td><td><fmt:formatNumber value="${rd.importo}" minFractionDigits="2" maxFractionDigits="2"/></td>
          <td>${rd.documento.flgPagata == 1 ? 'S&igrave;' : 'No'}</td></tr>
      </c:forEach>
    </table>
    <c:if test="${empty listRD}"><p>Nessun ordine.</p></c:if>
    <h2>Rinnova con un coupon</h2>
    <form method="post" action="${ctx}/Ordine.abl">
      <input type="hidden" name="cmd" value="_inviaCoupon">
      <p>Codice coupon <input type="text" name="coupon"> <input type="submit" value="Rinnova"></p>
    </form>
  </c:otherwise>
</c:choose>
</body>
</html>
