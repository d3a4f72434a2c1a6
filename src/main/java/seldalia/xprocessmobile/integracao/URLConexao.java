/*
 * Maps an action name to the server page URL, adding a default host when the company link has no
 * scheme.
 */
package seldalia.xprocessmobile.integracao;

import java.io.UnsupportedEncodingException;

import seldalia.xprocessmobile.conexao.Parametros;

public class URLConexao {
	
	/**
	 * Montar a URL da Conexao conforme a Acao
	 * @param acao
	 * @param parametros
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String montarURLConexao(String acao, Parametros parametros) 
	                         throws UnsupportedEncodingException {
		String dsLink = parametros.getDsLink();
		if (dsLink.indexOf("http://")==-1 && dsLink.indexOf("https://")==-1){
			dsLink = "http://servidor.example:8080" + dsLink;
		}
		// Any action not matched below returns an empty string.
		String prefixoLinkWEB = "";
		if ("CARGA".equals(acao)) {
			prefixoLinkWEB = dsLink + "/carga_mobile.jsp";
		}
		else if ("ENVIAR_CLIENTE".equals(acao)) {
			prefixoLinkWEB = dsLink + "/receber_cliente_mobile.jsp";
		}
		else if ("ENVIAR_ENDERECO".equals(acao)) {
			prefixoLinkWEB = dsLink + "/receber_cliente_endereco_mobile.jsp";
		} 
		else if ("ENVIAR_PEDIDO".equals(acao)) {
			prefixoLinkWEB = dsLink + "/receber_pedido_mobile.jsp";
		}  else if ("LOGIN".equals(acao) || "REGISTRAR_ACESSO".equals(acao) ) {
			prefixoLinkWEB = "http://servidor.example:8080/aplicacao/acesso_usuario_mobile.jsp";
		} 
		return prefixoLinkWEB;
	}
}
