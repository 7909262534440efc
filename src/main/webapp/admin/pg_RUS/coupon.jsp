<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: one coupon (CouponSvlt, cmd=sh / ni / sql). Attributes: bean (Coupon), msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/Coupon.abl"/>
<c:set var="idCoupon" value="${empty bean ? 0 : bean.id_coupon}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Coupon</title><link rel="stylesheet" href="${ctx}/_css/pg.css"></head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a> |
   <a href="${svlt}?cmd=s&amp;act=back">Elenco coupon</a> |
   <a href="${svlt}?cmd=ni">Nuovo coupon</a></p>
<h1><c:choose><c:when test="${idCoupon > 0}">Coupon ${idCoupon}: ${fn:escapeXml(bean.codice)}</c:when><c:otherwise>Nuovo coupon</c:otherwise></c:choose></h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<form method="post" action="${svlt}">
  <input type="hidden" name="cmd" value="sql">
  <input type="hidden" name="id_coupon" value="${idCoupon}">
  <table>
    <tr><td>Codice</td><td><input type="text" name="codice" size="26" maxlength="50" value="${fn:escapeXml(bean.codice)}" required></td></tr>
    <tr><td>Serie</td><td><input type="text" name="serie" size="20" maxlength="100" value="${fn:escapeXml(bean.serie)}"></td></tr>
    <tr><td>N. foto</td><td><input type="text" name="nFoto" size="6" value="${bean.NFoto}"></td></tr>
    <tr><td>Riga ordine</td><td><c:choose><c:when test="${bean.id_rigaDocumento > 0}">${bean.id_rigaDocumento} (coupon usato)</c:when><c:otherwise>nessuna (coupon non usato)</c:otherwise></c:choose></td></tr>
    <c:if test="${not empty bean.printTmst}"><tr><td>Stampato il</td><td><fmt:formatDate value="${bean.printTmst}" pattern="dd/MM/yyyy HH:mm"/></td></tr></c:if>
  </table>
  <p><input type="submit" value="Salva"></p>
</form>

<c:if test="${idCoupon > 0}">
<form method="post" action="${svlt}">
  <input type="hidden" name="cmd" value="sql">
  <input type="hidden" name="act" value="del">
  <input type="hidden" name="id_coupon" value="${idCoupon}">
  <p><label><input type="checkbox" required> confermo</label> <input type="submit" value="Cancella il coupon"></p>
</form>
</c:if>
</body>
</html>
