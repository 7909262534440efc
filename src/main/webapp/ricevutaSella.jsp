<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- Receipt of a Banca Sella payment: the order ("bean"), the outcome and the shop's message ("checkOutMsg"). --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<h1>Esito del pagamento</h1>
<c:choose>
  <c:when test="${empty bean or bean.id_documento == 0}">
    <p>Ordine non trovato.</p>
  </c:when>
  <c:otherwise>
    <p>Ordine n. <c:out value="${bean.id_documento}"/></p>
    <c:choose>
      <c:when test="${bean.flgPagata == 1}">
        <p class="pagato">Pagamento effettuato.</p>
        <c:if test="${not empty bean.descTransaction}"><p>Codice di autorizzazione: <c:out value="${bean.descTransaction}"/></p></c:if>
      </c:when>
      <c:otherwise>
        <p class="nonPagato">Il pagamento non risulta effettuato.</p>
      </c:otherwise>
    </c:choose>
  </c:otherwise>
</c:choose>
<c:if test="${not empty checkOutMsg}"><div class="checkOutMsg">${checkOutMsg}</div></c:if>
<p><a href="${ctx}/index.jsp">Torna agli eventi</a></p>
</body>
</html>
