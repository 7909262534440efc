<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%-- Outcome of a PayPal payment ("ppResponse"): paid or not, and the user's ("user") new expiry. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Esito del pagamento PayPal</h1>
<c:choose>
  <c:when test="${not empty ppResponse and ppResponse.paymentDone}">
    <p class="pagato">Pagamento effettuato.</p>
    <table>
      <tr><td>Importo</td><td><c:out value="${ppResponse.AMT}"/> EUR</td></tr>
      <tr><td>Transazione</td><td><c:out value="${ppResponse.TRANSACTIONID}"/></td></tr>
    </table>
  </c:when>
  <c:otherwise>
    <p class="nonPagato">Il pagamento non risulta effettuato.</p>
  </c:otherwise>
</c:choose>
<c:if test="${not empty user and user.id_users > 0}">
  <p>Utente: <c:out value="${user.cognomeNome}"/> (<c:out value="${user.login}"/>)</p>
  <c:if test="${not empty user.dataScadenza}"><p>Abbonamento valido fino al <fmt:formatDate value="${user.dataScadenza}" pattern="dd/MM/yyyy"/></p></c:if>
</c:if>
<c:if test="${not empty checkOutMsg}"><div class="checkOutMsg">${checkOutMsg}</div></c:if>
<p><a href="${ctx}/index.jsp">Torna agli eventi</a></p>
</body>
</html>
