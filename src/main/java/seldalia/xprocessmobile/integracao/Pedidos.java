/*
 * Synchronizes sales orders between the device's SQLite database and a remote server, in both
 * directions. Sending starts in sincronizarPedidos, which picks pending orders and can check their
 * total discount against the vendor's monthly allowance. It then hands each order to
 * sincronizarPedido, which sends the order's client first, posts the order as compressed JSON
 * through ConexaoXPAsyncTask, and lets importarDados store the server's order number from the
 * reply file. Downloads go through verificarSituacaoPedido and the obter...DoVendedor methods:
 * each fills the shared parametros field, waits for the request, then parses the file it wrote
 * under the integracao folder into a local table. Because parametros and hmPedidos are overwritten
 * by every public call, each private reader depends on the call that set them just before it.
 */
package seldalia.xprocessmobile.integracao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.vendedor.VendedorDAO;
import seldalia.xprocessmobile.integracao.model.ClientePedidoVendedor;
import seldalia.xprocessmobile.integracao.model.DadosPedido;
import seldalia.xprocessmobile.integracao.model.DadosPedidoFormaPagamento;
import seldalia.xprocessmobile.integracao.model.DadosPedidoProduto;
import seldalia.xprocessmobile.integracao.model.DadosRetornoPedido;
import seldalia.xprocessmobile.integracao.model.DadosSituacaoPedido;
import seldalia.xprocessmobile.integracao.model.EntregaPedidoVendedor;
import seldalia.xprocessmobile.integracao.model.PagamentoPedidoVendedor;
import seldalia.xprocessmobile.integracao.model.PedidoVendedor;
import seldalia.xprocessmobile.integracao.model.ProdutoPedidoVendedor;
import seldalia.xprocessmobile.integracao.model.RetornoConexao;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Endereco;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.model.PedidoProduto;
import seldalia.xprocessmobile.util.ThreadProgressDialog;
import seldalia.xprocessmobile.util.Util;

/**
 * One instance is bound to a single context, company and open database connection, and every DAO
 * it creates reuses that same connection.
 */
public class Pedidos {

	/**
	 * Base folder for the reply files written by ConexaoXPAsyncTask. Every file name used here
	 * begins with "/", so paths come out like ".../files/integracao//SINCRONIZACAO_PEDIDO_12.txt",
	 * which the file system treats as a single separator.
	 */
	private String diretorioApp = "";
	private Context context;
	private Empresa empresa;
	/**
	 * Shared connection handed to every DAO and helper built here, so they all read and write
	 * through the same database session.
	 */
	private SQLiteDatabase con;
	private PedidoDAO pedidoDAO;
	/**
	 * Parameters of the most recent request. Each public request method replaces it, and
	 * importarDadosGson and the meta sync read it afterwards, so they see whatever the last
	 * request set.
	 */
	private Parametros parametros;
	/**
	 * Maps server order number (nr_pedido_sistema) to local id_pedido. verificarSituacaoPedido
	 * fills it and importarDadosGson consumes it, removing each entry once it is matched; the
	 * obter...DoVendedor methods reset it to an empty map.
	 */
	private HashMap<Integer, Integer> hmPedidos;

	/**
	 * Fallback values kept when the package lookup below fails; both are sent with every request
	 * so the server knows the app version.
	 */
	private String versionName = "";
	private int versionCode = 1;

	public Pedidos(Context context, Empresa empresa, SQLiteDatabase con) {

		this.context = context;
		this.empresa = empresa;
		this.con = con;

		// Built once and reused by every method, all on the shared connection.
		this.pedidoDAO = new PedidoDAO(this.context, this.empresa, con);

		// Reply files are read from this folder, so it must match the folder ConexaoXPAsyncTask
		// writes into.
		this.diretorioApp = context.getFilesDir().getPath() + "/integracao/";

		// Any failure while reading the package info is swallowed, which leaves the fallback name
		// "" and code 1 in place.
		try {
			this.versionName = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			this.versionCode = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {

		}

	}

	/**
	 * Sends every pending order of the current company. Per-order failures are collected, and the
	 * method only throws after all orders have been tried, so orders sent before a failure stay
	 * synchronized. When reajustarValorPedidoAoEnviar is true, a background product price refresh
	 * is started; the order status refresh only starts when every order succeeded.
	 */
	public void sincronizarPedidos(boolean reajustarValorPedidoAoEnviar) throws Exception {

		try {

			// Running sum of the discounts of all pending orders, used only when the company
			// limits the vendor's monthly discount.
			double totalDescontoPedido = 0;

			String erro = "";

			// Pedidos a enviar: fechados sem nr_pedido_sistema (nulo ou 0)
			// ou cancelados que já possuem nr_pedido_sistema
			ArrayList<Integer> pedidosParaRemover = new ArrayList<Integer>();
			// Same condition as obterQtdePedidosPendenteSincronizacao; the two queries must be
			// changed together or the pending count shown will not match what gets sent. The
			// company id is bound as a parameter, while the status values are concatenated as
			// literals.
			Cursor c = this.con
					.rawQuery(
							"select id_pedido from tb_pedido where in_sincronizado = 'N' and (((nr_pedido_sistema is null or nr_pedido_sistema = 0) and in_status = '"
									+ "FECHADO" + "') " + "or (in_status = '" + "CANCELADO"
									+ "' and nr_pedido_sistema is not null and nr_pedido_sistema > 0)) and id_empresa_local = ?",
							new String[] { String.valueOf(this.empresa.getIdEmpresaLocal()) });

			// The ids are copied into a list first so the cursor can be walked a second time for
			// discounts and then closed before any network work starts.
			if (c.moveToFirst()) {

				do {

					pedidosParaRemover.add(c.getInt(0));

				} while (c.moveToNext());

			}

			// Se a empresa possui a função de bloquear pedidos do vendedor baseado no desconto que ele pode dar, tem que
			// validar antes de enviar os pedidos
			if ("S".equals(this.empresa.getInLimiteMensalDescontoVendedor())) {

				// Rewinds the same cursor for a second pass, which is why it is only closed after
				// this block.
				if (c.moveToFirst()) {

					// Percorrendo os pedidos para validar o desconto e ver se é possível sincronizá-los
					do {
						// Adds the discount of each pending order as returned by
						// obterDescontoPedido.
						totalDescontoPedido += this.pedidoDAO.obterDescontoPedido(c.getInt(0));
					} while (c.moveToNext());

				}

				// Calculando o desconto disponível em R$ do vendedor
				double vlDescontoAtual = this.pedidoDAO.obterVlDescontoMensalPermitidoVendedor(0, 0, pedidosParaRemover);

				// Nothing is sent if the pending discounts exceed what the vendor still has
				// available. Example: pending discounts total 150.00 and the allowance is 100.00,
				// so the message reports the excess of 50.00 formatted as money, and no order goes
				// out.
				if (totalDescontoPedido > vlDescontoAtual) {
					throw new Exception("O Desconto dos pedidos s\u00e3o maiores que o desconto dispon\u00edvel ao vendedor em "
							+ Util.formatarDinheiro(totalDescontoPedido - vlDescontoAtual));
				}

			}

			// Closed here, after both passes over it.
			c.close();

			// Orders are sent one at a time; an exception from one order is recorded and the loop
			// goes on to the next order.
			for (int i = 0; i < pedidosParaRemover.size(); i++) {

				try {

					this.sincronizarPedido(pedidosParaRemover.get(i));

				} catch (Exception e1) {

					// The first failure starts the message with its prefix, and later ones are
					// appended after ", ". Example: orders 5 and 9 fail, giving "...pedidos: 5
					// (msg5), 9 (msg9)". The "ERRO: " prefix is stripped from each server message.
					erro += (erro.trim().length() > 0 ? ", " : "N\u00E3o consegui sincronizar os pedidos: ") + pedidosParaRemover.get(i) + " (" + e1.getMessage().replace("ERRO: ", "") + ")";

				}

			}

			// The price refresh starts even when some orders failed, because it comes before the
			// error check below.
			if (reajustarValorPedidoAoEnviar) {

				try {

					// Atualizando todos os produtos
					ConexaoXPAsyncTaskAtualizacaoValoresProdutos tarefaAtualizarProdutos = new ConexaoXPAsyncTaskAtualizacaoValoresProdutos(this.context, this.empresa);
					// execute() only starts the task; this method does not wait for it, and a
					// failure to start it is just printed.
					tarefaAtualizarProdutos.execute();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// When any order failed, the combined message is thrown and the status refresh below
			// is skipped.
			if (erro.trim().length() > 0) {
				throw new Exception(erro);
			} else {

				try {

					// Atualizando todos os pedidos que estão aguardando o resultado do pedido
					ConexaoXPAsyncTaskAtualizacaoSituacaoPedidos tarefaAtualizacaoSituacaoPedidos = new ConexaoXPAsyncTaskAtualizacaoSituacaoPedidos(this.context, this.empresa);
					// Started without waiting; a failure to start it is printed and does not reach
					// the caller.
					tarefaAtualizacaoSituacaoPedidos.execute();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			// Rethrows the original exception unchanged, so callers see the messages built above.
			throw e;
		}

	}

	/**
	 * Sends one local order and stores the server's answer. The order must have at least one
	 * payment entry. Its client is sent first, then the order is converted to DadosPedido,
	 * serialized with Gson, zipped into Base64 and posted. The calling thread blocks until the
	 * reply arrives, and the reply file named after the order id is then checked and imported.
	 */
	public void sincronizarPedido(int idPedido) throws Exception {

		try {

			// Loads the full order, including its payments and line items, from the local
			// database.
			Pedido pedido = this.pedidoDAO.obterPedido(idPedido);
			ClienteDAO clienteDAO = new ClienteDAO(this.context, this.empresa, this.con);
			EnderecoDAO enderecoDAO = new EnderecoDAO(this.context, this.empresa, this.con);

			// Fails before any network call when the order has no payment data, asking the user to
			// renegotiate it.
			if (pedido.getModalidadePagamentos() == null || pedido.getModalidadePagamentos().size() == 0) {
				throw new Exception("N\u00e3o localizei a informa\u00e7\u00e3o do pagamento. Renegocie o pedido, informe o pagamento e tente novamente.");
			}

			// Sincronizar clientes
			Clientes c = new Clientes(context, this.empresa, new Parametros(), this.con);
			// The order's client is sent before the order itself, using its own fresh parameter
			// object so the order parameters set below are not affected.
			c.enviarCliente(pedido.getIdEntidadeLocal());

			// The payload combines the local order fields with the company and vendor ids taken
			// from empresa.
			DadosPedido dadosPedido = new DadosPedido();
			dadosPedido.setIdEmpresa(this.empresa.getIdEmpresa());
			dadosPedido.setIdPedidoMobile(pedido.getIdPedido());
			dadosPedido.setDtRegistro(pedido.getDtRegistro());
			dadosPedido.setIdVendedor(this.empresa.getIdVendedor());
			dadosPedido.setLatitude(pedido.getLatitude());
			dadosPedido.setLongitude(pedido.getLongitude());
			dadosPedido.setPrecisao(pedido.getPrecisao());
			dadosPedido.setDsDispositivo(pedido.getDispositivo());
			dadosPedido.setRandom(pedido.getRandom());
			dadosPedido.setDsObservacao(pedido.getDsObservacao());
			dadosPedido.setDtPrevisaoEntrega(pedido.getDtPrevisaoEntrega());
			dadosPedido.setInTipoVenda(pedido.getInTipoVenda());
			dadosPedido.setVlIcmsSubst(pedido.getVlIcmsSubst());
			dadosPedido.setDsEmailMobile(pedido.getDsEmail());
			dadosPedido.setDsObservacaoInterna(pedido.getDsObservacaoInterna());

			// getDsEmail() must not return null here, since trim() is called on it.
			if (!pedido.getDsEmail().trim().isEmpty()) {
				dadosPedido.setDsEmailMobile(pedido.getDsEmail());
			}

			// The client is looked up by its local id to supply the server-side entity id,
			// CPF/CNPJ and name.
			Cliente cliente = clienteDAO.obterCliente(pedido.getIdEntidadeLocal());
			dadosPedido.setIdEntidade(cliente.getIdEntidade());
			dadosPedido.setNrCpfCnpj(cliente.getNrCpfCnpj());
			dadosPedido.setNmEntidade(cliente.getNmEntidade());

			// The address is kept so importarDados can compare its id with the one the server
			// returns.
			Endereco endereco = enderecoDAO.obterEndereco(pedido.getIdEnderecoLocal());
			dadosPedido.setEndereco(endereco);

			// Informação do Pagamento
			ArrayList<DadosPedidoFormaPagamento> dadosPedidoFormaPagamentos = new ArrayList<DadosPedidoFormaPagamento>();
			if (pedido.getModalidadePagamentos() != null && pedido.getModalidadePagamentos().size() > 0) {

				// Each payment modality becomes one DadosPedidoFormaPagamento, and its vlValor is
				// sent as vlTotalPedido.
				for (ModalidadePagamento modalidadePagamento : pedido.getModalidadePagamentos()) {
					DadosPedidoFormaPagamento dpfp = new DadosPedidoFormaPagamento();
					dpfp.setIdModalidadePagamento(modalidadePagamento.getIdModalidadePagamento());
					dpfp.setDsModalidadePagamento(modalidadePagamento.getDsModalidadePagamento());
					dpfp.setVlTotalPedido(modalidadePagamento.getVlValor());
					dpfp.setVlJuros(modalidadePagamento.getVlJuros());
					dadosPedidoFormaPagamentos.add(dpfp);
				}

			}

			dadosPedido.setDadosPedidoFormaPagamentos(dadosPedidoFormaPagamentos);

			ArrayList<PedidoProduto> pedidoProdutos = pedido.getPedidoProdutos();
			ArrayList<DadosPedidoProduto> dadosPedidoProdutos = new ArrayList<DadosPedidoProduto>();

			// Line items are copied one to one, in the same order as the local list.
			for (int i = 0; i < pedidoProdutos.size(); i++) {

				PedidoProduto pedidoProduto = pedidoProdutos.get(i);
				DadosPedidoProduto dadosPedidoProduto = new DadosPedidoProduto();
				dadosPedidoProduto.setIdProduto(pedidoProduto.getIdProduto());
				dadosPedidoProduto.setQtde(pedidoProduto.getQtde());
				dadosPedidoProduto.setVlUnidade(pedidoProduto.getVlUnidade());
				dadosPedidoProduto.setDsUnidade(pedidoProduto.getUnidade());
				dadosPedidoProduto.setVlDesconto(pedidoProduto.getVlDesconto());
				dadosPedidoProduto.setVlUnidadeOriginal(pedidoProduto.getVlUnidadeOriginal());
				dadosPedidoProduto.setIdPromocao(pedidoProduto.getIdPromocao());
				dadosPedidoProduto.setVlIpi(pedidoProduto.getVlIpi());
				dadosPedidoProduto.setVlAcrescimoAdicional(pedidoProduto.getVlAcrescimoAdicional());

				dadosPedidoProdutos.add(dadosPedidoProduto);

			}

			dadosPedido.setDadosPedidoProdutos(dadosPedidoProdutos);
			dadosPedido.setQtdeInservivel(pedido.getQtdeInservivel());
			dadosPedido.setVlKgInservivelNegociado(pedido.getVlKgInservivelNegociado());

			// Compactar dados a serem sincronizados
			Gson gson = new Gson();
			// The whole payload becomes one JSON string, and compactarZipBase64 turns it into the
			// text sent as the file content.
			String json = gson.toJson(dadosPedido);
			String dadosJsonCompactado = Util.compactarZipBase64(json);

			this.parametros = new Parametros();
			this.parametros.setInCompactado("N");
			this.parametros.setDsLink(this.empresa.getDsLink());
			this.parametros.setArquivo(dadosJsonCompactado);

			// The reply file name is unique per order. For example, idPedido 12 is read back from
			// diretorioApp + "/SINCRONIZACAO_PEDIDO_12.txt".
			this.parametros.setNmArquivoCarga("/SINCRONIZACAO_PEDIDO_" + idPedido + ".txt");

			this.parametros.setMensagemThread("Sincronizando Pedido N\u00BA " + idPedido + ".");
			// This later assignment is the one in effect, so the request is flagged as compressed,
			// matching the zipped Base64 payload set above.
			this.parametros.setInCompactado("S");
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);

			this.parametros.setTipoUrl("ENVIAR_PEDIDO");

			// The URL is built only after the parameters above are set, because montarURLConexao
			// receives the whole parameter object.
			this.parametros.setUrl(URLConexao.montarURLConexao("ENVIAR_PEDIDO", this.parametros));

			ConexaoXPAsyncTask tarefa = new ConexaoXPAsyncTask(this.context, this.parametros);
			// task.get() below blocks the calling thread until the request finishes and returns
			// its RetornoConexao.
			AsyncTask<Void, Void, RetornoConexao> task = tarefa.execute();

			// A reply starting with "ERRO" becomes an exception. The exact text "ERRO: bad
			// base-64" is replaced by a generic retry message, and any other error text is passed
			// on as is.
			if (task.get().toString().trim().length() > 0) {
				if (task.get().getRetorno().toString().startsWith("ERRO")) {
					if (task.get().getRetorno().toString().startsWith("ERRO")) {
						if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())) {
							throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
						} else {
							throw new Exception(task.get().getRetorno().toString());
						}
					}
				}
			}

			// Only the first line of the reply file is used; if the file cannot be opened, the
			// user gets a message naming the missing file.
			BufferedReader arquivoLeitura;
			String linha;

			try {

				arquivoLeitura = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));

				linha = arquivoLeitura.readLine();

			} catch (Exception e) {
				throw new Exception("N\u00e3o encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");
			}

			linha = linha.split("\n")[0];

			arquivoLeitura.close();

			// The server can also report an error inside the file, as a first line starting with
			// "ERRO".
			if (linha.startsWith("ERRO")) {
				throw new Exception(linha);
			}

			// importarDados opens the same file again to parse it as JSON.
			this.importarDados(pedido, this.parametros, endereco);

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Parses the first line of the reply file as a DadosRetornoPedido. When it carries a positive
	 * order number, the local order and possibly its address are updated. The file is deleted
	 * afterwards, but only when no exception was thrown before that step.
	 */
	private void importarDados(Pedido pedido, Parametros parametros, Endereco endereco) throws Exception {
		try {

			BufferedReader arquivoLeitura;
			String linha;

			try {

				arquivoLeitura = new BufferedReader(new FileReader(this.diretorioApp + parametros.getNmArquivoCarga()));

				linha = arquivoLeitura.readLine();

			} catch (Exception e) {
				throw new Exception("N\u00e3o encontrei o " + parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");
			}

			try {

				DadosRetornoPedido dadosRetornoPedido = new Gson().fromJson(linha, DadosRetornoPedido.class);

				// A reply whose order number is zero or less updates nothing, yet the file is
				// still deleted and no error is raised.
				if (dadosRetornoPedido.getNrPedido() > 0) {

					// Also updates the in-memory order object, not just the database row written
					// by atualizarPedido.
					pedido.setNrPedidoSistema(dadosRetornoPedido.getNrPedido());
					pedido.setNrPedidoComplementarSistema(dadosRetornoPedido.getNrPedidoComplementar());
					this.pedidoDAO.atualizarPedido(pedido.getIdPedido(), dadosRetornoPedido);

					// Se o endereço retornado pelo sistema for diferente do endereço do pedido,
					// atualiza o id_endereco do endereço local
					if (dadosRetornoPedido.getIdEndereco() > 0 && dadosRetornoPedido.getIdEndereco() != endereco.getIdEndereco()) {

						// When the server assigned a different address id, the local address row
						// is updated by its local id. Example: id_endereco 0 locally and 57
						// returned, so the row's id_endereco becomes 57.
						ContentValues cv = new ContentValues();
						cv.put("id_endereco", dadosRetornoPedido.getIdEndereco());

						this.con.update("tb_endereco", cv, "id_endereco_local = ?", new String[] { String.valueOf(endereco.getIdEnderecoLocal()) });

					}

				}

				arquivoLeitura.close();

			} catch (Exception e) {
				throw e;
			}

			// Removendo o arquivo
			try {
				// Failures while deleting the file are ignored.
				Util.excluirArquivo(this.diretorioApp + parametros.getNmArquivoCarga());
			} catch (Exception e) {

			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Counts the orders that sincronizarPedidos would send, using the same WHERE clause, and
	 * returns 0 when the query gives no row.
	 */
	public int obterQtdePedidosPendenteSincronizacao() throws Exception {

		try {

			int retorno = 0;

			Cursor c = this.con
					.rawQuery(
							"select count(id_pedido) from tb_pedido where in_sincronizado = 'N' and (((nr_pedido_sistema is null or nr_pedido_sistema = 0) and in_status = '"
									+ "FECHADO" + "')" + " or (in_status = '" + "CANCELADO"
									+ "' and nr_pedido_sistema is not null and nr_pedido_sistema > 0)) and id_empresa_local = ?",
							new String[] { String.valueOf(this.empresa.getIdEmpresaLocal()) });

			if (c.moveToFirst()) {
				retorno = c.getInt(0);
			}

			return retorno;

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Refreshes the server status of local orders that were already synchronized and not
	 * cancelled. Their server numbers are sent as a comma list, the reply file is imported by
	 * importarDadosGson, and afterwards the vendor goal is synchronized when a goal exists.
	 */
	public void verificarSituacaoPedido() throws Exception {

		try {

			this.hmPedidos = new HashMap<Integer, Integer>();

			// Starts with "0" so the list is never empty. Example: orders with server numbers 100
			// and 205 give "0,100,205".
			String nrPedidosMobile = "0";
			Cursor c = this.con.rawQuery("select id_pedido, nr_pedido_sistema from tb_pedido where in_status <> 'CANCELADO' and id_empresa_local = ? and in_sincronizado = 'S' ", new String[] { String.valueOf(this.empresa.getIdEmpresaLocal()) });

			if (c.moveToFirst()) {
				do {

					// The key is the server number and the value is the local id; if two local
					// orders share a server number, the last one read wins.
					this.hmPedidos.put(c.getInt(1), c.getInt(0));
					nrPedidosMobile += "," + c.getInt(1);

				} while (c.moveToNext());

			}

			c.close();

			this.parametros = new Parametros();
			this.parametros.setIdEmpresa(this.empresa.getIdEmpresa());
			this.parametros.setIdVendedor(this.empresa.getIdVendedor());
			this.parametros.setIdfuncionario(this.empresa.getIdFuncionario());
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);
			// importarDadosGson checks this value to decide how to parse the file, so it must stay
			// "SITUACAO_PEDIDO".
			this.parametros.setTipoCarga("SITUACAO_PEDIDO");
			this.parametros.setMensagemThread("Baixando Informa\u00e7\u00f5es das Situa\u00e7\u00f5es dos Pedidos");
			this.parametros.setMensagemThreadPreparandoArquivo("Informa\u00e7\u00e3o da Situa\u00e7\u00e3o do Pedido");
			this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_SITUACAO_PEDIDO.txt");
			this.parametros.setDsLink(this.empresa.getDsLink());
			this.parametros.setNrPedidosMobile(nrPedidosMobile);
			this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));

			ConexaoXPAsyncTask tarefa = new ConexaoXPAsyncTask(this.context, this.parametros);
			AsyncTask<Void, Void, RetornoConexao> task = tarefa.execute();

			// Same error handling as the other requests: an "ERRO" reply is thrown, and a bad
			// Base64 reply gets a generic message.
			if (task.get().getRetorno().toString().trim().length() > 0) {

				if (task.get().getRetorno().toString().startsWith("ERRO")) {

					if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())) {
						throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
					} else {
						throw new Exception(task.get().getRetorno().toString());
					}

				}

			}

			BufferedReader arquivoLeitura;
			String linha;

			try {

				arquivoLeitura = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));

				linha = arquivoLeitura.readLine();

			} catch (Exception e) {

				throw new Exception("N\u00e3o encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");

			}

			// An empty or missing first line means there is nothing to import, and the method goes
			// straight on to the goal step.
			if (linha != null && linha.trim().length() > 0) {

				linha = linha.split("\n")[0];

				arquivoLeitura.close();

				if (linha.startsWith("ERRO")) {

					throw new Exception(linha);

				}

				// Relies on this.parametros and this.hmPedidos exactly as set above in this
				// method.
				this.importarDadosGson();

			}

			// Tem meta ativa para baixar a situacao da meta
			VendedorDAO vendedorDAO = new VendedorDAO(this.context, this.empresa, this.con);
			// The goal sync receives the same parameter object used for the status download.
			if (vendedorDAO.existeMeta()) {

				Geral geral = new Geral(context, this.empresa, this.parametros, this.con);
				geral.sincronizarMetaVendedor();

			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Imports a status reply: the first line, read as ISO-8859-1, is a JSON array of
	 * DadosSituacaoPedido. Each item is applied in its own transaction, so one failing item does
	 * not roll back the others. Failures are collected, the file is deleted, and a combined error
	 * is thrown at the end. A progress dialog reports "i of n" while the items are applied.
	 */
	private void importarDadosGson() throws Exception {

		ThreadProgressDialog t = null;

		try {

			BufferedReader arquivoLeitura;
			String linha;

			String erro = "";

			try {
				// Uses an explicit ISO-8859-1 decoder, unlike the other readers here, which use
				// FileReader with the platform default charset.
				arquivoLeitura = new BufferedReader(new InputStreamReader(new FileInputStream(this.diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1"));

				linha = arquivoLeitura.readLine();

			} catch (Exception e) {

				throw new Exception("N\u00e3o encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");

			}

			Gson gson = new Gson();

			// Only the SITUACAO_PEDIDO load is parsed here; for any other type the file is just
			// closed and deleted.
			if ("SITUACAO_PEDIDO".equals(this.parametros.getTipoCarga())) {

				ArrayList<DadosSituacaoPedido> dadosPedidos = gson.fromJson(linha, new TypeToken<ArrayList<DadosSituacaoPedido>>() {
				}.getType());

				if (dadosPedidos != null && dadosPedidos.size() > 0) {

					t = new ThreadProgressDialog(context, "Iniciando sincroniza\u00e7\u00e3o da Informa\u00e7\u00e3o da Situa\u00e7\u00e3o do Pedido");
					t.abrirThread();

					for (int i = 0; i < dadosPedidos.size(); i++) {

						// endTransaction in the finally block commits only when
						// setTransactionSuccessful was reached, so a failing item is rolled back
						// alone.
						this.con.beginTransaction();

						try {

							t.alterarThread("Sincronizando Informa\u00e7\u00e3o da Situa\u00e7\u00e3o do Pedido\n" + (i + 1) + " de " + dadosPedidos.size());

							DadosSituacaoPedido dadosSituacaoPedido = dadosPedidos.get(i);

							int idPedido = 0;

							// A matched server number is removed from the map, so if the reply
							// repeats a number, the later copy finds no entry and leaves idPedido
							// at 0.
							if (this.hmPedidos != null && this.hmPedidos.size() > 0) {

								if (this.hmPedidos.containsKey(dadosSituacaoPedido.getNrPedido())) {
									idPedido = this.hmPedidos.get(dadosSituacaoPedido.getNrPedido());
									this.hmPedidos.remove(dadosSituacaoPedido.getNrPedido());
								}

							}

							// Numbers with no local match are skipped, but their transaction still
							// counts as successful.
							if (idPedido > 0) {

								ContentValues cv = new ContentValues();
								// Both external columns receive the server status. The local
								// in_status changes only on CANCELADO, which also drops the order
								// from later status checks, since that query excludes cancelled
								// orders.
								cv.put("in_status_externo", dadosSituacaoPedido.getInStatus());

								if ("CANCELADO".equals(dadosSituacaoPedido.getInStatus())) {
									cv.put("in_status", dadosSituacaoPedido.getInStatus());
								}

								cv.put("ds_situacao_pedido_externo", dadosSituacaoPedido.getInStatus());

								this.con.update("tb_pedido", cv, "id_pedido = ?", new String[] { String.valueOf(idPedido) });

							}

							this.con.setTransactionSuccessful();

						} catch (Exception e) {

							e.printStackTrace();

							// Lists the server numbers of the failed items after a fixed prefix,
							// separated by ", ".
							erro += (erro.trim().length() > 0 ? ", "
									: "N\u00e3o consegui importar a Informa\u00e7\u00e3o(oes) da(s) Situa\u00e7\u00e3o(oes) do(s) Pedido(s) Externo(s): ") + dadosPedidos.get(i).getNrPedido();

						} finally {
							this.con.endTransaction();
						}

					}

				}

			}

			arquivoLeitura.close();

			// Removendo o arquivo
			try {
				// The file is deleted before the error is thrown, so even a partly failed import
				// removes it.
				Util.excluirArquivo(this.diretorioApp + this.parametros.getNmArquivoCarga());
			} catch (Exception e) {
			}

			// Appends a retry hint to the collected list before throwing it.
			if (erro.trim().length() > 0) {

				erro += "\nTente novamente. Caso o problema persista, entre em contato com o administrador.";

				throw new Exception(erro);

			}

		} catch (Exception e) {
			throw e;
		} finally {

			// Any error while closing the dialog, including when none was opened, is swallowed so
			// it cannot replace the method's own result.
			try {

				t.finalizarThread();

			} catch (Exception e) {

			}

		}
	}

	/**
	 * Downloads the vendor's orders for the given date range and client name, then replaces the
	 * contents of tb_pedidos_vendedor with them. Failures from the request or from parsing reach
	 * the caller, and the boolean from the reader is ignored.
	 */
	public void obterPedidoDoVendedor(java.lang.String dataInicial, java.lang.String dataFinal, java.lang.String nmCliente) throws Exception {

		try {

			// Clears the order map left by an earlier status check.
			this.hmPedidos = new HashMap<Integer, Integer>();

			this.parametros = new Parametros();
			this.parametros.setIdEmpresa(this.empresa.getIdEmpresa());
			this.parametros.setIdVendedor(this.empresa.getIdVendedor());
			this.parametros.setIdfuncionario(this.empresa.getIdFuncionario());
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);
			this.parametros.setTipoCarga("PEDIDOS_VENDEDOR");
			this.parametros.setMensagemThread("Baixando Informa\u00e7\u00f5es dos Pedidos do Vendedor");
			this.parametros.setMensagemThreadPreparandoArquivo("Informa\u00e7\u00e3o Pedidos do Vendedor");
			this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_PEDIDOS_VENDEDOR.txt");
			this.parametros.setDsLink(empresa.getDsLink());
			this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));
			this.parametros.setDsVersaoTipoAcesso("39");

			this.parametros.setDataInicial(dataInicial);
			this.parametros.setDataFinal(dataFinal);
			this.parametros.setNmCliente(nmCliente);

			ConexaoXPAsyncTask tarefa = new ConexaoXPAsyncTask(context, this.parametros);
			AsyncTask<Void, Void, RetornoConexao> task = tarefa.execute();

			// Verificando se tem erro
			if (task.get().getRetorno().toString().trim().length() > 0) {

				if (task.get().getRetorno().toString().startsWith("ERRO")) {

					if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())) {
						throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
					} else {
						throw new Exception(task.get().getRetorno().toString());
					}

				}

			}

			// The reply file name comes from the parameters set above, so the reader opens the
			// file this request produced.
			this.alimentarPedidosDoVendedor(this.parametros.getNmArquivoCarga());

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Reads a tab-separated file whose first line is a header and skips blank lines. Each row
	 * needs 12 columns in a fixed order, with ids parsed as int and amounts as double. Any bad row
	 * throws before the table is touched. Returns true when at least one row was read.
	 */
	private boolean alimentarPedidosDoVendedor(String nomeArquivo) throws Exception {
		try {

			boolean retorno = false;

			BufferedReader entrada;
			String linha;

			try {
				entrada = new BufferedReader(new FileReader(this.diretorioApp + nomeArquivo));
				linha = entrada.readLine();
			} catch (Exception e) {
				throw new Exception("N\u00e3o encontrei o " + nomeArquivo + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");
			}

			ArrayList<PedidoVendedor> dadosPedidosVendedor = new ArrayList<PedidoVendedor>();

			// A primeira linha é o cabeçalho
			for (int i = 0; linha != null; i++) {

				// i counts every line read, blank ones included, so only the very first line is
				// treated as the header.
				if (i == 0 || linha.trim().length() == 0) {

					linha = entrada.readLine();
					continue;

				}

				// String.split drops trailing empty strings, so a row whose last columns are empty
				// yields a shorter array and indexing d[11] throws.
				String[] d = linha.split("\t");
				PedidoVendedor dadosPedidoVendedor = new PedidoVendedor();
				dadosPedidoVendedor.setId_pedido(Integer.parseInt(d[0]));
				dadosPedidoVendedor.setNr_pedido(Integer.parseInt(d[1]));
				dadosPedidoVendedor.setDt_registro(d[2]);
				dadosPedidoVendedor.setDt_entrega(d[3]);
				dadosPedidoVendedor.setIn_status(d[4]);
				dadosPedidoVendedor.setNm_entidade(d[5]);
				dadosPedidoVendedor.setId_entidade_cliente(Integer.parseInt(d[6]));
				dadosPedidoVendedor.setIn_pagamento(d[7]);
				dadosPedidoVendedor.setIn_tipo(d[8]);
				dadosPedidoVendedor.setVl_lancamento(Double.parseDouble(d[9]));
				dadosPedidoVendedor.setTotal(Double.parseDouble(d[10]));
				dadosPedidoVendedor.setVl_ipi(Double.parseDouble(d[11]));
				
				dadosPedidosVendedor.add(dadosPedidoVendedor);

				linha = entrada.readLine();

			}

			entrada.close();

			if (dadosPedidosVendedor.size() > 0) {
				retorno = true;
			}

			// Importar os dados
			this.adicionarPedidoVendedor(dadosPedidosVendedor);

			return retorno;

		} catch (Exception e) {
			throw e;
		}
	}

	private void adicionarPedidoVendedor(ArrayList<PedidoVendedor> dadosPedidosVendedor) throws Exception {

		try {

			// tb_pedidos_vendedor
			this.con.delete("tb_pedidos_vendedor", null, null);

			for (PedidoVendedor dadosPedidoVendedor : dadosPedidosVendedor) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("id_pedido", dadosPedidoVendedor.getId_pedido());
				contentValues.put("nr_pedido", dadosPedidoVendedor.getNr_pedido());
				contentValues.put("dt_registro", dadosPedidoVendedor.getDt_registro());
				contentValues.put("dt_entrega", dadosPedidoVendedor.getDt_entrega());
				contentValues.put("in_status", dadosPedidoVendedor.getIn_status());
				contentValues.put("nm_entidade", dadosPedidoVendedor.getNm_entidade());
				contentValues.put("id_entidade_cliente", dadosPedidoVendedor.getId_entidade_cliente());
				contentValues.put("in_pagamento", dadosPedidoVendedor.getIn_pagamento());
				contentValues.put("in_tipo", dadosPedidoVendedor.getIn_tipo());
				contentValues.put("vl_lancamento", dadosPedidoVendedor.getVl_lancamento());
				contentValues.put("total", dadosPedidoVendedor.getTotal());
				contentValues.put("vl_ipi", dadosPedidoVendedor.getVl_ipi());
				
				con.insert("tb_pedidos_vendedor", null, contentValues);

			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Downloads the line items of the given order and replaces tb_produto_pedido_vendedor with
	 * them. The order id travels in the parameters, and the boolean from the reader is ignored.
	 */
	public void obterProdutosPedidoDoVendedor(int idPedido) throws Exception {

		try {

			this.hmPedidos = new HashMap<Integer, Integer>();

			this.parametros = new Parametros();
			this.parametros.setIdEmpresa(this.empresa.getIdEmpresa());
			this.parametros.setIdVendedor(this.empresa.getIdVendedor());
			this.parametros.setIdfuncionario(this.empresa.getIdFuncionario());
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);
			this.parametros.setTipoCarga("PRODUTOS_PEDIDOS_VENDEDOR");
			this.parametros.setMensagemThread("Baixando Informa\u00e7\u00f5es dos Produtos do Pedido do Vendedor");
			this.parametros.setMensagemThreadPreparandoArquivo("Informa\u00e7\u00f5es dos Produtos do Pedido do Vendedor");
			this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_PRODUTOS_PEDIDO_VENDEDOR.txt");
			this.parametros.setDsLink(empresa.getDsLink());
			this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));
			this.parametros.setDsVersaoTipoAcesso("40");

			this.parametros.setIdPedido(idPedido);

			ConexaoXPAsyncTask tarefa = new ConexaoXPAsyncTask(context, this.parametros);
			AsyncTask<Void, Void, RetornoConexao> task = tarefa.execute();

			// Verificando se tem erro
			if (task.get().getRetorno().toString().trim().length() > 0) {

				if (task.get().getRetorno().toString().startsWith("ERRO")) {

					if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())) {
						throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
					} else {
						throw new Exception(task.get().getRetorno().toString());
					}

				}

			}

			this.alimentarProdutosPedidoDoVendedor(this.parametros.getNmArquivoCarga());

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Same header and blank-line rules as alimentarPedidosDoVendedor, with 11 columns per row. The
	 * two quantities are parsed as int, so a value such as "2.5" throws NumberFormatException. The
	 * table is only replaced when at least one row was read.
	 */
	private boolean alimentarProdutosPedidoDoVendedor(String nomeArquivo) throws Exception {
		try {

			boolean retorno = false;

			BufferedReader entrada;
			String linha;

			try {
				entrada = new BufferedReader(new FileReader(this.diretorioApp + nomeArquivo));
				linha = entrada.readLine();
			} catch (Exception e) {
				throw new Exception("N\u00e3o encontrei o " + nomeArquivo + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");
			}

			ArrayList<ProdutoPedidoVendedor> dadosProdutosPedidoVendedor = new ArrayList<ProdutoPedidoVendedor>();

			for (int i = 0; linha != null; i++) {

				if (i == 0 || linha.trim().length() == 0) {

					linha = entrada.readLine();
					continue;

				}

				// Trailing empty columns are dropped by split, so a row ending in an empty
				// id_empresa throws when d[10] is read.
				String[] d = linha.split("\t");
				ProdutoPedidoVendedor dadosProdutoPedidoVendedor = new ProdutoPedidoVendedor();
				dadosProdutoPedidoVendedor.setId_pedido_produto(Integer.parseInt(d[0]));
				dadosProdutoPedidoVendedor.setVl_desconto(Double.parseDouble(d[1]));
				dadosProdutoPedidoVendedor.setCd_fornecedor(d[2]);
				dadosProdutoPedidoVendedor.setId_produto(Integer.parseInt(d[3]));
				dadosProdutoPedidoVendedor.setDs_descricao_comercial(d[4]);
				dadosProdutoPedidoVendedor.setQtde_pedido(Integer.parseInt(d[5]));
				dadosProdutoPedidoVendedor.setVl_unidade(Double.parseDouble(d[6]));
				dadosProdutoPedidoVendedor.setQtde_entregue(Integer.parseInt(d[7]));
				dadosProdutoPedidoVendedor.setUnidade(d[8]);
				dadosProdutoPedidoVendedor.setIn_status(d[9]);
				dadosProdutoPedidoVendedor.setId_empresa(d[10]);
				
				dadosProdutosPedidoVendedor.add(dadosProdutoPedidoVendedor);

				linha = entrada.readLine();

			}

			entrada.close();

			if (dadosProdutosPedidoVendedor.size() > 0) {

				// Importar os dados
				this.adicionarProdutosPedidoVendedor(dadosProdutosPedidoVendedor);

				retorno = true;

			}

			return retorno;

		} catch (Exception e) {
			throw e;
		}
	}

	private void adicionarProdutosPedidoVendedor(ArrayList<ProdutoPedidoVendedor> dadosProdutosPedidoVendedor) throws Exception {

		try {

			// Removes every stored item row before inserting, so only the last order's items
			// remain.
			this.con.delete("tb_produto_pedido_vendedor", null, null);

			for (ProdutoPedidoVendedor dadosProdutoPedidoVendedor : dadosProdutosPedidoVendedor) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("id_pedido_produto", dadosProdutoPedidoVendedor.getId_pedido_produto());
				contentValues.put("vl_desconto", dadosProdutoPedidoVendedor.getVl_desconto());
				contentValues.put("cd_fornecedor", dadosProdutoPedidoVendedor.getCd_fornecedor());
				contentValues.put("id_produto", dadosProdutoPedidoVendedor.getId_produto());
				contentValues.put("ds_descricao_comercial", dadosProdutoPedidoVendedor.getDs_descricao_comercial());
				contentValues.put("qtde_pedido", dadosProdutoPedidoVendedor.getQtde_pedido());
				contentValues.put("vl_unidade", dadosProdutoPedidoVendedor.getVl_unidade());
				contentValues.put("qtde_entregue", dadosProdutoPedidoVendedor.getQtde_entregue());
				contentValues.put("unidade", dadosProdutoPedidoVendedor.getUnidade());
				contentValues.put("in_status", dadosProdutoPedidoVendedor.getIn_status());
				contentValues.put("id_empresa", dadosProdutoPedidoVendedor.getId_empresa());
				con.insert("tb_produto_pedido_vendedor", null, contentValues);

			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Downloads contact data for one client, passed to the server as a string in setIdClientes,
	 * and replaces tb_cliente_pedido_vendedor with it.
	 */
	public void obterClientePedidoDoVendedor(int idCliente) throws Exception {
		try {

			this.hmPedidos = new HashMap<Integer, Integer>();

			this.parametros = new Parametros();
			this.parametros.setIdEmpresa(this.empresa.getIdEmpresa());
			this.parametros.setIdVendedor(this.empresa.getIdVendedor());
			this.parametros.setIdfuncionario(this.empresa.getIdFuncionario());
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);
			this.parametros.setTipoCarga("CLIENTE_PEDIDOS_VENDEDOR");
			this.parametros.setMensagemThread("Baixando Informa\u00e7\u00f5es dos Clientes do Pedido do Vendedor");
			this.parametros.setMensagemThreadPreparandoArquivo("Informa\u00e7\u00f5es dos Clientes do Pedido do Vendedor");
			this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_CLIENTE_PEDIDO_VENDEDOR.txt");
			this.parametros.setDsLink(empresa.getDsLink());
			this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));
			this.parametros.setDsVersaoTipoAcesso("41");

			this.parametros.setIdClientes(Integer.toString(idCliente));

			ConexaoXPAsyncTask tarefa = new ConexaoXPAsyncTask(context, this.parametros);
			AsyncTask<Void, Void, RetornoConexao> task = tarefa.execute();

			// Verificando se tem erro
			if (task.get().getRetorno().toString().trim().length() > 0) {
				if (task.get().getRetorno().toString().startsWith("ERRO")) {
					if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())) {
						throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
					} else {
						throw new Exception(task.get().getRetorno().toString());
					}
				}
			}

			this.alimentarClientePedidoDoVendedor(this.parametros.getNmArquivoCarga());

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Each data row needs three text columns: name, phone and CPF/CNPJ. Nothing is parsed as a
	 * number, but an empty trailing CPF/CNPJ is dropped by split and d[2] then throws. The table
	 * is only replaced when at least one row was read.
	 */
	private boolean alimentarClientePedidoDoVendedor(String nomeArquivo) throws Exception {
		try {

			boolean retorno = false;

			BufferedReader entrada;
			String linha;

			try {
				entrada = new BufferedReader(new FileReader(this.diretorioApp + nomeArquivo));
				linha = entrada.readLine();
			} catch (Exception e) {
				throw new Exception("N\u00e3o encontrei o " + nomeArquivo + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");
			}

			ArrayList<ClientePedidoVendedor> dadosClientePedidoVendedor = new ArrayList<ClientePedidoVendedor>();

			for (int i = 0; linha != null; i++) {
				if (i == 0 || linha.trim().length() == 0) {
					linha = entrada.readLine();
					continue;
				}

				String[] d = linha.split("\t");
				ClientePedidoVendedor dadosClientePedidoVendedor1 = new ClientePedidoVendedor();
				dadosClientePedidoVendedor1.setNome(d[0]);
				dadosClientePedidoVendedor1.setTelefone(d[1]);
				dadosClientePedidoVendedor1.setCpf_cnpj(d[2]);
				dadosClientePedidoVendedor.add(dadosClientePedidoVendedor1);

				linha = entrada.readLine();
			}
			entrada.close();

			if (dadosClientePedidoVendedor.size() > 0) {

				// Importar os dados
				this.adicionarClientesPedidoVendedor(dadosClientePedidoVendedor);

				retorno = true;
			}
			return retorno;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Clears the table and stores each row, mapping name to nm_entidade, phone to nr_telefone and
	 * document to nr_cpf_cnpj.
	 */
	private void adicionarClientesPedidoVendedor(ArrayList<ClientePedidoVendedor> dadosClientePedidoVendedor) throws Exception {

		try {

			this.con.delete("tb_cliente_pedido_vendedor", null, null);

			for (ClientePedidoVendedor dadosClientePedidoVendedor1 : dadosClientePedidoVendedor) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("nm_entidade", dadosClientePedidoVendedor1.getNome());
				contentValues.put("nr_telefone", dadosClientePedidoVendedor1.getTelefone());
				contentValues.put("nr_cpf_cnpj", dadosClientePedidoVendedor1.getCpf_cnpj());
				con.insert("tb_cliente_pedido_vendedor", null, contentValues);

			}

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Downloads delivery data for one order and replaces tb_entrega_pedido_vendedor with it.
	 */
	public void obterEntregaPedidoDoVendedor(int idPedido) throws Exception {
		try {

			this.hmPedidos = new HashMap<Integer, Integer>();

			this.parametros = new Parametros();
			this.parametros.setIdEmpresa(this.empresa.getIdEmpresa());
			this.parametros.setIdVendedor(this.empresa.getIdVendedor());
			this.parametros.setIdfuncionario(this.empresa.getIdFuncionario());
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);
			this.parametros.setTipoCarga("ENTREGA_PEDIDO_VENDEDOR");
			this.parametros.setMensagemThread("Baixando Informa\u00e7\u00f5es da Entrega do Pedido do Vendedor");
			this.parametros.setMensagemThreadPreparandoArquivo("Informa\u00e7\u00f5es da Entrega do Pedido do Vendedor");
			this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_ENTREGA_PEDIDO_VENDEDOR.txt");
			this.parametros.setDsLink(empresa.getDsLink());
			this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));
			this.parametros.setDsVersaoTipoAcesso("42");

			this.parametros.setIdPedido(idPedido);

			ConexaoXPAsyncTask tarefa = new ConexaoXPAsyncTask(context, this.parametros);
			AsyncTask<Void, Void, RetornoConexao> task = tarefa.execute();

			// Verificando se tem erro
			if (task.get().getRetorno().toString().trim().length() > 0) {
				if (task.get().getRetorno().toString().startsWith("ERRO")) {
					if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())) {
						throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
					} else {
						throw new Exception(task.get().getRetorno().toString());
					}
				}
			}

			this.alimentarEntregaPedidoDoVendedor(this.parametros.getNmArquivoCarga());

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Rows need 8 columns. Unlike the item reader, the quantity here is parsed as double, so "2.5"
	 * is accepted, while the product id must still be an int. An empty reply keeps the previous
	 * rows.
	 */
	private boolean alimentarEntregaPedidoDoVendedor(String nomeArquivo) throws Exception {
		try {

			boolean retorno = false;

			BufferedReader entrada;
			String linha;

			try {
				entrada = new BufferedReader(new FileReader(this.diretorioApp + nomeArquivo));
				linha = entrada.readLine();
			} catch (Exception e) {
				throw new Exception("N\u00e3o encontrei o " + nomeArquivo + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");
			}

			ArrayList<EntregaPedidoVendedor> dadosEntregaPedidoVendedor = new ArrayList<EntregaPedidoVendedor>();

			for (int i = 0; linha != null; i++) {

				if (i == 0 || linha.trim().length() == 0) {

					linha = entrada.readLine();
					continue;

				}

				String[] d = linha.split("\t");
				EntregaPedidoVendedor dadosEntregaPedidoVendedor1 = new EntregaPedidoVendedor();
				dadosEntregaPedidoVendedor1.setId_produto(Integer.parseInt(d[0]));
				dadosEntregaPedidoVendedor1.setCd_fornecedor(d[1]);
				dadosEntregaPedidoVendedor1.setCd_barras(d[2]);
				dadosEntregaPedidoVendedor1.setDs_descricao_comercial(d[3]);
				dadosEntregaPedidoVendedor1.setUnidade(d[4]);
				dadosEntregaPedidoVendedor1.setQtde(Double.parseDouble(d[5]));
				dadosEntregaPedidoVendedor1.setTp_entrega(d[6]);
				// An empty delivery date in the last column is dropped by split, and reading d[7]
				// then throws.
				dadosEntregaPedidoVendedor1.setDt_entrega(d[7]);
				
				dadosEntregaPedidoVendedor.add(dadosEntregaPedidoVendedor1);

				linha = entrada.readLine();

			}

			entrada.close();

			if (dadosEntregaPedidoVendedor.size() > 0) {

				// Importar os dados
				this.adicionarEntregaPedidoVendedor(dadosEntregaPedidoVendedor);

				retorno = true;
			}

			return retorno;

		} catch (Exception e) {
			throw e;
		}
	}

	private void adicionarEntregaPedidoVendedor(ArrayList<EntregaPedidoVendedor> dadosEntregaPedidoVendedor) throws Exception {
		try {

			// The whole table is replaced, so it only ever holds the deliveries of the last order
			// requested.
			this.con.delete("tb_entrega_pedido_vendedor", null, null);

			for (EntregaPedidoVendedor dadosEntregaPedidoVendedor1 : dadosEntregaPedidoVendedor) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("id_produto", dadosEntregaPedidoVendedor1.getId_produto());
				contentValues.put("cd_fornecedor", dadosEntregaPedidoVendedor1.getCd_fornecedor());
				contentValues.put("cd_barras", dadosEntregaPedidoVendedor1.getCd_barras());
				contentValues.put("ds_descricao_comercial", dadosEntregaPedidoVendedor1.getDs_descricao_comercial());
				contentValues.put("unidade", dadosEntregaPedidoVendedor1.getUnidade());
				contentValues.put("qtde", dadosEntregaPedidoVendedor1.getQtde());
				contentValues.put("tp_entrega", dadosEntregaPedidoVendedor1.getTp_entrega());
				contentValues.put("dt_entrega", dadosEntregaPedidoVendedor1.getDt_entrega());
				con.insert("tb_entrega_pedido_vendedor", null, contentValues);

			}

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Downloads the payment installments of one order and replaces tb_pagamento_pedido_vendedor
	 * with them.
	 */
	public void obterPagamentoPedidoDoVendedor(int idPedido) throws Exception {
		try {

			this.hmPedidos = new HashMap<Integer, Integer>();

			this.parametros = new Parametros();
			this.parametros.setIdEmpresa(this.empresa.getIdEmpresa());
			this.parametros.setIdVendedor(this.empresa.getIdVendedor());
			this.parametros.setIdfuncionario(this.empresa.getIdFuncionario());
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);
			this.parametros.setTipoCarga("PAGAMENTO_PEDIDO_VENDEDOR");
			this.parametros.setMensagemThread("Baixando Informa\u00e7\u00f5es do Pagamento do Pedido do Vendedor");
			this.parametros.setMensagemThreadPreparandoArquivo("Informa\u00e7\u00f5es do Pagamento do Pedido do Vendedor");
			this.parametros.setNmArquivoCarga("/SELDALIA_PAGAMENTO_CLIENTE_PEDIDO_VENDEDOR.txt");
			this.parametros.setDsLink(empresa.getDsLink());
			this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));
			this.parametros.setDsVersaoTipoAcesso("43");

			this.parametros.setIdPedido(idPedido);

			ConexaoXPAsyncTask tarefa = new ConexaoXPAsyncTask(context, this.parametros);
			AsyncTask<Void, Void, RetornoConexao> task = tarefa.execute();

			// Verificando se tem erro
			if (task.get().getRetorno().toString().trim().length() > 0) {
				if (task.get().getRetorno().toString().startsWith("ERRO")) {
					if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())) {
						throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
					} else {
						throw new Exception(task.get().getRetorno().toString());
					}
				}
			}

			this.alimentarPagamentoPedidoDoVendedor(this.parametros.getNmArquivoCarga());

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Rows need 10 columns, with the installment value parsed as double and the modality id as
	 * int. A row whose trailing columns, such as the modality description, are empty ends up
	 * shorter after split and throws. An empty reply keeps the previous rows.
	 */
	private boolean alimentarPagamentoPedidoDoVendedor(String nomeArquivo) throws Exception {
		try {

			boolean retorno = false;

			BufferedReader entrada;
			String linha;

			try {
				entrada = new BufferedReader(new FileReader(this.diretorioApp + nomeArquivo));
				linha = entrada.readLine();
			} catch (Exception e) {
				throw new Exception("N\u00e3o encontrei o " + nomeArquivo + " para importar os dados. Tente novamente.\n" + "Caso continue o erro, entre em contato com o administrador do aplicativo");
			}

			ArrayList<PagamentoPedidoVendedor> dadosPagamentoPedidoVendedor = new ArrayList<PagamentoPedidoVendedor>();

			for (int i = 0; linha != null; i++) {

				if (i == 0 || linha.trim().length() == 0) {

					linha = entrada.readLine();
					continue;

				}

				String[] d = linha.split("\t");
				PagamentoPedidoVendedor dadosPagamentoPedidoVendedor1 = new PagamentoPedidoVendedor();
				dadosPagamentoPedidoVendedor1.setDt_vencimento(d[0]);
				dadosPagamentoPedidoVendedor1.setVl_parcela(Double.parseDouble(d[1]));
				dadosPagamentoPedidoVendedor1.setNr_banco(d[2]);
				dadosPagamentoPedidoVendedor1.setNr_agencia(d[3]);
				dadosPagamentoPedidoVendedor1.setNr_conta(d[4]);
				dadosPagamentoPedidoVendedor1.setNr_cheque(d[5]);
				dadosPagamentoPedidoVendedor1.setNr_cod_barras(d[6]);
				dadosPagamentoPedidoVendedor1.setId_modalidade_pagamento(Integer.parseInt(d[7]));
				dadosPagamentoPedidoVendedor1.setIn_pago(d[8]);
				dadosPagamentoPedidoVendedor1.setDs_modalidade_pagamento(d[9]);

				dadosPagamentoPedidoVendedor.add(dadosPagamentoPedidoVendedor1);

				linha = entrada.readLine();

			}

			entrada.close();

			if (dadosPagamentoPedidoVendedor.size() > 0) {

				// Importar os dados
				this.adicionarPagamentoPedidoVendedor(dadosPagamentoPedidoVendedor);

				retorno = true;

			}

			return retorno;

		} catch (Exception e) {
			throw e;
		}
	}

	private void adicionarPagamentoPedidoVendedor(ArrayList<PagamentoPedidoVendedor> dadosPagamentoPedidoVendedor) throws Exception {

		try {

			// Removes all earlier installments before inserting, so only the last requested
			// order's payments remain.
			this.con.delete("tb_pagamento_pedido_vendedor", null, null);

			for (PagamentoPedidoVendedor dadosPagamentoPedidoVendedor1 : dadosPagamentoPedidoVendedor) {

				ContentValues contentValues = new ContentValues();
				contentValues.put("dt_vencimento", dadosPagamentoPedidoVendedor1.getDt_vencimento());
				contentValues.put("vl_parcela", dadosPagamentoPedidoVendedor1.getVl_parcela());
				contentValues.put("nr_banco", dadosPagamentoPedidoVendedor1.getNr_banco());
				contentValues.put("nr_agencia", dadosPagamentoPedidoVendedor1.getNr_agencia());
				contentValues.put("nr_conta", dadosPagamentoPedidoVendedor1.getNr_conta());
				contentValues.put("nr_cheque", dadosPagamentoPedidoVendedor1.getNr_cheque());
				contentValues.put("nr_cod_barras", dadosPagamentoPedidoVendedor1.getNr_cod_barras());
				contentValues.put("id_modalidade_pagamento", dadosPagamentoPedidoVendedor1.getId_modalidade_pagamento());
				contentValues.put("in_pago", dadosPagamentoPedidoVendedor1.getIn_pago());
				contentValues.put("ds_modalidade_pagamento", dadosPagamentoPedidoVendedor1.getDs_modalidade_pagamento());
				con.insert("tb_pagamento_pedido_vendedor", null, contentValues);

			}

		} catch (Exception e) {
			throw e;
		}

	}

}
