<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- Admin: the tree of the race types (TipoGaraSvlt, any command that searches; also after cmd=sql&act=del,
     cmd=_ordinaAlfabetico, cmd=_indici). Attributes: tipoGaraPadre (TipoGara, id 0 = root), listaPadri (its
     parents, root first), list (Vectumerator of the children of tipoGaraPadre), listaReparti, listaListini,
     listaTipiTaglie, listaTipologieArticoli, CR (TipoGaraCR), msg. --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<fmt:setLocale value="it_IT"/>
<c:set var="svlt" value="${ctx}/admin/pg_RUS/TipoGara.abl"/>
<c:set var="idPadre" value="${empty tipoGaraPadre ? 0 : tipoGaraPadre.id_tipoGara}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici - Tipi gara</title><link rel="stylesheet" href="${ctx}/_css/pg.css">
<style>
  form.inline { display: inline; margin: 0; }
  div.lookup { display: inline-block; vertical-align: top; margin: 0 1.5em 1em 0; font-size: small; }
</style>
</head>
<body>
<p><a href="${ctx}/admin/menu/menu.jsp">&laquo; Menu amministrazione</a></p>
<h1>Tipi gara</h1>
<c:if test="${not empty msg}"><p class="msg">${msg}</p></c:if>

<%-- ================================================================= path of the current parent --%>
<p>Percorso:
  <a href="${svlt}?id_tipoGaraPadre=0">Radice</a>
  <c:forEach items="${listaPadri}" var="p">
    &raquo; <a href="${svlt}?id_tipoGaraPadre=${p.id_tipoGara}">${fn:escapeXml(p.descrizione)}</a>
  </c:forEach>
  <c:if test="${idPadre > 0}">
    &raquo; <b>${fn:escapeXml(tipoGaraPadre.descrizione)}</b>
    (<a href="${svlt}?cmd=sh&amp;id_tipoGara=${idPadre}">modifica</a>)
  </c:if>
</p>

<div><a href="${svlt}?cmd=ni&amp;id_tipoGaraPadre=${idPadre}">Nuovo tipo gara<c:if test="${idPadre > 0}"> sotto &laquo;${fn:escapeXml(tipoGaraPadre.descrizione)}&raquo;</c:if></a>
  <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_ordinaAlfabetico"><input type="hidden" name="id_tipoGaraPadre" value="${idPadre}"><input type="submit" value="Ordina alfabeticamente (tutto l'albero)"></form>
  <form class="inline" method="post" action="${svlt}"><input type="hidden" name="cmd" value="_indici"><input type="hidden" name="id_tipoGaraPadre" value="${idPadre}"><input type="submit" value="Ricalcola gli indici (risalva tutto)"></form>
</div>

<%-- ================================================================= children --%>
<c:choose>
  <c:when test="${empty list}"><p>Nessun tipo gara<c:if test="${idPadre > 0}"> sotto questo tipo</c:if>.</p></c:when>
  <c:otherwise>
<table class="list" border="1" cellspacing="0" cellpadding="3">
  <tr><th>Id</th><th>Descrizione</th><th>Ordine</th><th>Livello</th><th>Indici</th><th>Foglia</th><th>Visibilit&agrave;</th><th>Operazioni</th></tr>
  <c:forEach items="${list}" var="t">
  <tr>
    <td>${t.id_tipoGara}</td>
    <td><a href="${svlt}?id_tipoGaraPadre=${t.id_tipoGara}">${fn:escapeXml(t.descrizione)}</a></td>
    <td>${t.ordine}</td>
    <td>${t.livello}</td>
    <td>${fn:escapeXml(t.indici)}</td>
    <td>${t.flgFoglia == 1 ? 'S&igrave;' : 'No'}</td>
    <td>${t.nascondi}</td>
    <td>
      <a href="${svlt}?id_tipoGaraPadre=${t.id_tipoGara}">figli</a> |
      <a href="${svlt}?cmd=sh&amp;id_tipoGara=${t.id_tipoGara}">modifica</a> |
      <form class="inline" method="post" action="${svlt}">
        <input type="hidden" name="cmd" value="sql">
        <input type="hidden" name="act" value="del">
        <input type="hidden" name="id_tipoGara" value="${t.id_tipoGara}">
        <input type="hidden" name="id_tipoGaraPadre" value="${idPadre}">
        <label><input type="checkbox" required> confermo</label> <input type="submit" value="Cancella">
      </form>
    </td>
  </tr>
  </c:forEach>
</table>
<p>${list.getTotNumberOfRecords()} tipi gara. La cancellazione elimina anche i sotto-tipi.</p>
  </c:otherwise>
</c:choose>

<%-- ================================================================= lookup lists --%>
<h2>Tabelle collegate</h2>
<div class="lookup"><b>Reparti</b>
  <c:choose><c:when test="${empty listaReparti}"><br>nessuno</c:when><c:otherwise>
  <ul><c:forEach items="${listaReparti}" var="r"><li>${r.id_reparto} - ${fn:escapeXml(r.descrizione)}</li></c:forEach></ul>
  </c:otherwise></c:choose>
</div>
<div class="lookup"><b>Listini</b>
  <c:choose><c:when test="${empty listaListini}"><br>nessuno</c:when><c:otherwise>
  <ul><c:forEach items="${listaListini}" var="l"><li>${l.id_listino} - ${fn:escapeXml(l.descrizione)}</li></c:forEach></ul>
  </c:otherwise></c:choose>
</div>
<div class="lookup"><b>Tipi taglie</b>
  <c:choose><c:when test="${empty listaTipiTaglie}"><br>nessuno</c:when><c:otherwise>
  <ul><c:forEach items="${listaTipiTaglie}" var="tt"><li>${tt.id_tipoTaglia} - ${fn:escapeXml(tt.descrizione)}</li></c:forEach></ul>
  </c:otherwise></c:choose>
</div>
<div class="lookup"><b>Tipologie articoli</b>
  <c:choose><c:when test="${empty listaTipologieArticoli}"><br>nessuna</c:when><c:otherwise>
  <ul><c:forEach items="${listaTipologieArticoli}" var="ta"><li>${ta.id_tipologiaArticolo} - ${fn:escapeXml(ta.descrizione)}</li></c:forEach></ul>
  </c:otherwise></c:choose>
</div>
</body>
</html>
