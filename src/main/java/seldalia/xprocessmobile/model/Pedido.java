/*
 * Models a sales order with its customer, items, payment methods, address and many scalar fields,
 * and turns its state into an HTML summary for display. Almost all members are plain getters and
 * setters; the only logic is informacoesPedido, which reads the status and sync flags, the
 * external and complementary order numbers and the money fields to pick a text colour and the
 * lines to show. Status is compared with the literals "FECHADO" and "CANCELADO" and the sync flag
 * with "S" and "N", so setters must store exactly those spellings for the summary to react.
 */
package seldalia.xprocessmobile.model;

import java.util.ArrayList;

import seldalia.xprocessmobile.util.HtmlFormat;
import seldalia.xprocessmobile.util.Util;

public class Pedido {
	
	private int idPedido;
	private int nrPedidoSistema; //Número do pedido no Servidor
	private Cliente cliente;
	private ArrayList<PedidoProduto> pedidoProdutos;
	private ArrayList<ModalidadePagamento> modalidadePagamentos;
	private String dtRegistro;
	/**
	 * Base amount; informacoesPedido adds the vlJuros surcharge and vlIcmsSubst to it for display
	 * but never writes the sum back.
	 */
	private double totalPedido;
	private int idEntidadeLocal;
	private String inStatus;
	private String inSincronizado;
	private Endereco endereco;
	private int idEnderecoLocal;
	private int idEmpresaLocal;
	
	private double latitude;
	private double longitude;
	private float precisao;
	private String dispositivo;
	private String random;
	private String inTipoVenda;
	private String dsObservacao;
	private int nrPedidoComplementarSistema; //Número do pedido complementar
	private String dtSincronizado;
	private String dsSituacaoPedidoExterno;
	private String inStatusExterno;
	private String dtPrevisaoEntrega;
	
	/**
	 * Read as a percentage of totalPedido, not as an amount.
	 */
	private double vlJuros;
	private double vlIcmsSubst;
	private double vlPeso;
	private String dsEmail;
	
	private String dsObservacaoInterna;	
	private double qtdeInservivel;
	private double vlKgInservivelNegociado;
	
	/**
	 * Zeroes only the complementary order number, the surcharge, tax, weight and unserviceable
	 * fields, and empties the email and internal note; cliente, the lists, status, flags and dates
	 * stay null, so informacoesPedido must not run before cliente is set.
	 */
	public Pedido(){		
		super();
		
		//Inicia Variáveis
		this.nrPedidoComplementarSistema = 0;
		this.dsEmail = "";
		this.dsObservacaoInterna = "";
		this.qtdeInservivel = 0;
		this.vlKgInservivelNegociado = 0;
		this.vlJuros = 0;
		this.vlIcmsSubst = 0;
		this.vlPeso = 0;
		
	}
	
	public int getNrPedidoSistema() {
		return nrPedidoSistema;
	}
	public void setNrPedidoSistema(int nrPedidoSistema) {
		this.nrPedidoSistema = nrPedidoSistema;
	}
	public String getDtRegistro() {
		return dtRegistro;
	}
	public void setDtRegistro(String dtRegistro) {
		this.dtRegistro = dtRegistro;
	}
	
	public int getIdEntidadeLocal() {
		return idEntidadeLocal;
	}

	public void setIdEntidadeLocal(int idEntidadeLocal) {
		this.idEntidadeLocal = idEntidadeLocal;
	}

	public String getInStatus() {
		return inStatus;
	}

	public void setInStatus(String inStatus) {
		this.inStatus = inStatus;
	}
	
	public String getInSincronizado() {
		return inSincronizado;
	}

	public void setInSincronizado(String inSincronizado) {
		this.inSincronizado = inSincronizado;
	}

	public int getIdEnderecoLocal() {
		return idEnderecoLocal;
	}

	public void setIdEnderecoLocal(int idEnderecoLocal) {
		this.idEnderecoLocal = idEnderecoLocal;
	}
	
	public int getIdEmpresaLocal() {
		return idEmpresaLocal;
	}

	public void setIdEmpresaLocal(int idEmpresaLocal) {
		this.idEmpresaLocal = idEmpresaLocal;
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public Endereco getEndereco() {
		return endereco;
	}

	public void setEndereco(Endereco endereco) {
		this.endereco = endereco;
	}

	public ArrayList<PedidoProduto> getPedidoProdutos() {
		return pedidoProdutos;
	}

	public void setPedidoProdutos(ArrayList<PedidoProduto> pedidoProdutos) {
		this.pedidoProdutos = pedidoProdutos;
	}

	public ArrayList<ModalidadePagamento> getModalidadePagamentos() {
		return modalidadePagamentos;
	}

	public void setModalidadePagamentos(		
	ArrayList<ModalidadePagamento> modalidadePagamentos) {
		this.modalidadePagamentos = modalidadePagamentos;
	}

	public double getTotalPedido() {
		return totalPedido;
	}

	public void setTotalPedido(double totalPedido) {
		this.totalPedido = totalPedido;
	}

	public int getIdPedido() {
		return idPedido;
	}

	public void setIdPedido(int idPedido) {
		this.idPedido = idPedido;
	}
	
	/**
	 * Short form for lists: same as passing false, so a colour is chosen and the address and note
	 * are left out.
	 */
	public String informacoesPedido(){		
		return informacoesPedido(false);
	}
	
	public String informacoesPedido(boolean isDetalhes){

		String cor = "";
		// Colour applies only to the list form; with isDetalhes true cor stays empty. A closed and
		// synced order goes green when the complementary number is 0 and orange when it is above
		// 0; a negative number matches neither and, like any status other than the two literals,
		// leaves no colour.
		if (!isDetalhes){
			if ("CANCELADO".equals(this.getInStatus())){
				cor = "#FF0000"; //Vermelho
			}
			else if ("FECHADO".equals(this.getInStatus()) && "N".equals(this.getInSincronizado())){
				cor = "#0000FF"; //Azul
			}
			else if ("FECHADO".equals(this.getInStatus()) && "S".equals(this.getInSincronizado())
					&& this.getNrPedidoComplementarSistema() == 0	){
				cor = "#009900"; //Verde
			}			
			else if ("FECHADO".equals(this.getInStatus()) && "S".equals(this.getInSincronizado())
					&& this.getNrPedidoComplementarSistema() > 0	){
				cor = "#F97C00"; //Laranja
			}
		}

		// cliente and its nmFantasia are dereferenced without null checks. The sync date line
		// appears only for a closed and synced order, the fantasy name only when non-blank after
		// trimming, and the label reads CPF when Util.limpar of the number against the ten digits
		// returns exactly 11 characters, CNPJ for any other length.
		String msg = "<br>" + HtmlFormat.negrito("Nº ") + this.getIdPedido() +  
		"<br>" + HtmlFormat.negrito("Registrado em: ") + this.getDtRegistro() +
		(("FECHADO".equals(this.getInStatus()) && "S".equals(this.getInSincronizado()))
				? "<br>" + HtmlFormat.negrito("Sincronizado em: ") + this.getDtSincronizado() 
				: "") + 
		"<br>" + HtmlFormat.negrito("Cliente: ") + this.getCliente().getNmEntidade() +
		(this.getCliente().getNmFantasia().trim().length() > 0
			? HtmlFormat.italico("<br>(" + this.getCliente().getNmFantasia() + ")") 
			: ""
		) +
		"<br>" + HtmlFormat.negrito((Util.limpar(this.getCliente().getNrCpfCnpj(), "0123456789").length() == 11 ? "CPF: " : "CNPJ: "))  + this.getCliente().getNrCpfCnpj() +  
		"<br>" + HtmlFormat.negrito("Status: ") + this.getInStatus() +
		(this.getDtPrevisaoEntrega() != null && this.getDtPrevisaoEntrega().trim().length() > 0 
			? 
			("<br>" + HtmlFormat.negrito("Previsão de Entrega: ") + this.getDtPrevisaoEntrega()) 
			: 
			""
		);
		
		// The external number block appears only once the server number is above 0; the
		// complementary-order warning is nested inside it, so a complementary number without an
		// external number is never shown.
		if (this.getNrPedidoSistema() > 0 ){
			msg = msg + "<br>"  +  "<br>" +  HtmlFormat.negrito( "Nº Pedido Externo " ) + this.getNrPedidoSistema() +  
			(this.getNrPedidoComplementarSistema() > 0 
					? HtmlFormat.sublinhado("<br>" + HtmlFormat.italico("(ATENÇÃO: Pedido não atendido totalmente.<br>"  +  						
							HtmlFormat.negrito("Pedido Complementar Nº ")  + this.getNrPedidoComplementarSistema() +
							")")					
					)
					: ""
							
			)
			+
			"<br>";			
		}
		
		// Any sync flag other than "S", including null, counts as unsynced; a cancelled order
		// shows the pending notice only if it already has an external number, so a cancelled order
		// without one shows nothing here.
		if (!"S".equals(this.getInSincronizado())
				&& ("FECHADO".equals(this.getInStatus())
				|| ("CANCELADO".equals(this.getInStatus()) && this.getNrPedidoSistema() > 0)
				)
		){	
			msg = msg + "<br>" + HtmlFormat.negrito("Pendência de Sincronização");			
		}

		// Stays 0 when vlJuros is 0 or negative, so the final value is then just the total plus
		// ICMS.
		double vlAcrescimo = 0;

		if (this.getVlIcmsSubst() > 0 ){
			msg = msg + "<br>" + HtmlFormat.negrito("ICMS Subst.: ") + Util.formatarDinheiro(this.getVlIcmsSubst());
		}		

		if (this.getVlJuros()  > 0){
			// Example: total 200 and vlJuros 5 give 200 * 5 / 100 = 10.
			vlAcrescimo = (this.getTotalPedido() * this.getVlJuros()) / 100;
			msg = msg + "<br>" + HtmlFormat.negrito("Acréscimo: ") + Util.formatarDinheiro(vlAcrescimo) 
			+ " (" + Util.formatarNumero(this.getVlJuros(), 2) + "%)";
		}
		
		// Continuing the example with vlIcmsSubst 3, the shown value is 200 + 10 + 3 = 213.
		msg = msg + "<br>" + HtmlFormat.negrito("Valor: ") + Util.formatarDinheiro(this.getTotalPedido() + vlAcrescimo + this.getVlIcmsSubst());
		
		// Address block is detail-only and needs an address whose idEnderecoLocal is above 0; a
		// null endereco or an id of 0 skips it.
		if (isDetalhes && (this.getEndereco() != null && this.getEndereco().getIdEnderecoLocal() > 0)){
			msg = msg + "<br>" + this.getEndereco().informacoesEndereco() + "<br>";
		}
		
		// Newlines become <br> so multi-line notes keep their breaks in HTML.
		if (isDetalhes && (this.getDsObservacao() != null && this.getDsObservacao().trim().length() > 0)){
			msg = msg + 	 
				"<br>" + 
				HtmlFormat.negrito("Observação:") + "<br>" + 
				this.getDsObservacao().replace("\n", "<br>") + "<br>";
		}
		
		// The whole message, not just the header, is passed to HtmlFormat.cor with the colour
		// chosen above.
		return HtmlFormat.cor(msg, cor);
	}
	
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public float getPrecisao() {
		return precisao;
	}
	public void setPrecisao(float precisao) {
		this.precisao = precisao;
	}
	public String getDispositivo() {
		return dispositivo;
	}
	public void setDispositivo(String dispositivo) {
		this.dispositivo = dispositivo;
	}
	public String getRandom() {
		return random;
	}
	public void setRandom(String random) {
		this.random = random;
	}
	
	public String getInTipoVenda() {
		return inTipoVenda;
	}

	public void setInTipoVenda(String inTipoVenda) {
		this.inTipoVenda = inTipoVenda;
	}

	public String getDsObservacao() {
		return dsObservacao;
	}

	public void setDsObservacao(String dsObservacao) {
		this.dsObservacao = dsObservacao;
	}

	public int getNrPedidoComplementarSistema() {
		return nrPedidoComplementarSistema;
	}

	public void setNrPedidoComplementarSistema(int nrPedidoComplementarSistema) {
		this.nrPedidoComplementarSistema = nrPedidoComplementarSistema;
	}

	public String getDtSincronizado() {
		return dtSincronizado;
	}

	public void setDtSincronizado(String dtSincronizado) {
		this.dtSincronizado = dtSincronizado;
	}

	public String getDsSituacaoPedidoExterno() {
		return dsSituacaoPedidoExterno;
	}

	public void setDsSituacaoPedidoExterno(String dsSituacaoPedidoExterno) {
		this.dsSituacaoPedidoExterno = dsSituacaoPedidoExterno;
	}

	public String getInStatusExterno() {
		return inStatusExterno;
	}

	public void setInStatusExterno(String inStatusExterno) {
		this.inStatusExterno = inStatusExterno;
	}

	public String getDtPrevisaoEntrega() {
		return dtPrevisaoEntrega;
	}

	public void setDtPrevisaoEntrega(String dtPrevisaoEntrega) {
		this.dtPrevisaoEntrega = dtPrevisaoEntrega;
	}

	public double getVlJuros() {
		return vlJuros;
	}

	public void setVlJuros(double vlJuros) {
		this.vlJuros = vlJuros;
	}

	public double getVlIcmsSubst() {
		return vlIcmsSubst;
	}

	public void setVlIcmsSubst(double vlIcmsSubst) {
		this.vlIcmsSubst = vlIcmsSubst;
	}

	public double getVlPeso() {
		return vlPeso;
	}

	public void setVlPeso(double vlPeso) {
		this.vlPeso = vlPeso;
	}

	public String getDsEmail() {
		return dsEmail;
	}

	public void setDsEmail(String dsEmail) {
		this.dsEmail = dsEmail;
	}

	public String getDsObservacaoInterna() {
		return dsObservacaoInterna;
	}

	public void setDsObservacaoInterna(String dsObservacaoInterna) {
		this.dsObservacaoInterna = dsObservacaoInterna;
	}

	public double getQtdeInservivel() {
		return qtdeInservivel;
	}

	public void setQtdeInservivel(double qtdeInservivel) {
		this.qtdeInservivel = qtdeInservivel;
	}

	public double getVlKgInservivelNegociado() {
		return vlKgInservivelNegociado;
	}

	public void setVlKgInservivelNegociado(double vlKgInservivelNegociado) {
		this.vlKgInservivelNegociado = vlKgInservivelNegociado;
	}


}
