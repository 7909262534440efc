<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- Confirmation of a PayPal payment the buyer approved: the amount ("ppResponse"), the user ("user") and the button that takes the payment. --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Conferma del pagamento PayPal</h1>
<c:choose>
  <c:when test="${not empty ppResponse and ppResponse.success}">
    <table>
      <tr><td>Importo</td><td><c:out value="${ppResponse.AMT}"/> EUR</td></tr>
      <c:if test="${not empty user and user.id_users > 0}">
      <tr><td>Utente</td><td><c:out value="${user.cognomeNome}"/> (<c:out value="${user.login}"/>)</td></tr>
      </c:if>
    </table>
    <form method="post" action="${ctx}/PayPalDoPayment.abl">
      <input type="hidden" name="token" value="<c:out value="${token}"/>">
      <input type="hidden" name="PayerID" value="<c:out value="${payerID}"/>">
      <p><input type="submit" value="Conferma il pagamento"></p>
    </form>
  </c:when>
  <c:otherwise>
    <p>Il pagamento non pu&ograve; essere confermato.</p>
  </c:otherwise>
</c:choose>
<c:if test="${not empty checkOutMsg}"><div class="checkOutMsg">${checkOutMsg}</div></c:if>
<p><a href="${ctx}/index.jsp">Torna agli eventi</a></p>
</body>
</html>
