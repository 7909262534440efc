<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<fmt:setLocale value="it_IT"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Scatti Felici</title><link rel="stylesheet" href="${pageContext.request.contextPath}/_css/pg.css"></head>
<body>
<%@ include file="/_top.jspf" %>
<c:set var="url" value="${ctx}/Ordine.abl?id_documento=${bean.id_documento}&amp;cmd="/>
<h1>${bean.tipoDocumento.descrizione} n. ${bean.numeroDocumento} del <fmt:formatDate value="${bean.dataDocumento}" pattern="dd/MM/yyyy"/></h1>
<p>Cliente: ${bean.clifor.cognomeNome} - Pagamento: ${bean.tipoPagamento.descrizione}
  - Stato: ${bean.flgStatoOrdineWww == 99 ? 'annullato' : (bean.flgPagata == 1 ? 'pagato' : 'da pagare')}
  <c:if test="${not empty bean.descTransaction}"> (transazione ${bean.descTransaction})</c:if></p>
<table class="list">
  <tr><th>Nr</th><th>Descrizione</th><th>Importo</th></tr>
  <c:forEach items="${bean.findRigheDocumento(0, 0, 0)}" var="rd">
  <tr><td>${rd.nr}</td><td>${rd.descrizioneRiga}</td><td><fmt:formatNumber value="${rd.importo}" minFractionDigits="2" maxFractionDigits="2"/></td></tr>
  </c:forEach>
  <tr><td></td><td>Totale</td><td><fmt:formatNumber value="${bean.totale}" minFractionDigits="2" maxFractionDigits="2"/></td></tr>
</table>
<c:if test="${bean.id_documento > 0 && bean.flgPagata != 1 && bean.flgStatoOrdineWww != 99}">
  <form method="post" action="${ctx}/Ordine.abl">
    <input type="hidden" name="cmd" value="refreshPayment"><input type="hidden" name="id_documento" value="${bean.id_documento}">
    <p>Modalit&agrave; di pagamento <select name="id_tipoPagamento">
      <c:forEach items="${listaTipoPagamento}" var="tp"><option value="${tp.id_tipoPagamento}" ${tp.id_tipoPagamento == bean.id_tipoPagamento ? 'selected' : ''}>${tp.descrizione}</option></c:forEach>
    </select> <input type="submit" value="Cambia"></p>
  </form>
  <p><a href="${url}payBon">Ho pagato con bonifico</a> | <a href="${url}payCc">Paga con carta di credito</a>
   | <a href="${url}cancelOrder">Annulla l'ordine</a></p>
</c:if>
<c:if test="${bean.id_documento > 0}">
  <form method="post" action="${ctx}/Ordine.abl">
    <input type="hidden" name="cmd" value="_aggiornaRichiediFatturaMd"><input type="hidden" name="id_documento" value="${bean.id_documento}">
    <p><label><input type="checkbox" name="flgWwwRichiedeFattura" value="1" ${bean.flgWwwRichiedeFattura == 1 ? 'checked' : ''}> Richiedo la fattura</label>
    <input type="submit" value="Aggiorna"></p>
  </form>
  <p><a href="${url}sendMailOrder">Inviami l'ordine per e-mail</a> | <a href="${ctx}/Ordine.abl">I tuoi ordini</a></p>
</c:if>
</body>
</html>
