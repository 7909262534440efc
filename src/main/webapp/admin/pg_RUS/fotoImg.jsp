<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: the photo alone, large (FotoSvlt, cmd=foto). Attributes: bean (Foto), msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/Foto.abl"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Foto ${bean.id_foto}</title><link rel="stylesheet" href="${ctx}/_css/pg.css">
<style> .grande img { max-width: 100%; } </style>
</head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a> |
   <a href="${svlt}?cmd=s&amp;act=back">Elenco foto</a> |
   <a href="${svlt}?cmd=sh&amp;id_foto=${bean.id_foto}">Scheda della foto</a></p>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>
<c:choose>
  <c:when test="${bean.id_foto > 0}">
    <p>${bean.id_foto} - ${fn:escapeXml(bean.file)} <c:if test="${not empty bean.pettorali}">- pettorali ${fn:escapeXml(bean.pettorali)}</c:if></p>
    <p class="grande"><img src="${ctx}/fotoTnAdmin/${fn:escapeXml(bean.file)}-${bean.id_foto}.jpg" alt="${fn:escapeXml(bean.file)}"></p>
  </c:when>
  <c:otherwise><p>Foto non trovata.</p></c:otherwise>
</c:choose>
</body>
</html>
