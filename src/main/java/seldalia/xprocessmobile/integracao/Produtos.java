/*
 * Downloads product data for the current company from the integration server and writes it into
 * the local SQLite tables for products, lots and per-company stock. Each sync step fills the
 * shared Parametros object, runs ConexaoXPAsyncTask and waits for its result, then reads the load
 * file under diretorioApp and hands it to importarDadosGson. importarDadosGson picks its branch
 * from the load type stored in Parametros. hmProduto maps server product ids to local ids during a
 * sync and is set to null when a sync finishes normally. A full sync first fetches a list of ids,
 * then imports the products in blocks of about 500 ids through the private overload.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.integracao.model.DadosProduto;
import seldalia.xprocessmobile.integracao.model.DadosProdutoEstoqueEmpresa;
import seldalia.xprocessmobile.integracao.model.DadosProdutoLote;
import seldalia.xprocessmobile.integracao.model.RetornoConexao;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.PedidoProduto;
import seldalia.xprocessmobile.util.ThreadProgressDialog;
import seldalia.xprocessmobile.util.Util;

/**
 * Bundles the context, company, connection and parameters that every sync step uses. Each step
 * overwrites the load type and file name in parametros, and importarDadosGson reads them back
 * later, so steps on one instance run one after another.
 */
@SuppressWarnings("unused")
public class Produtos {

	private Context context;
	private Empresa empresa;
	/**
	 * Shared request settings. Every sync method mutates them, and importarDadosGson reads them
	 * back to choose its branch and the file to open.
	 */
	private Parametros parametros;
	
	/**
	 * The one connection used for every read and write. importarDadosGson opens and ends its own
	 * transaction on it for each product.
	 */
	private SQLiteDatabase con;
	
	private Carga carga;
	private ProdutoDAO produtoDAO;
	
	/**
	 * Set in the constructor to the app files directory plus "/integracao/". The load file names
	 * stored in parametros are appended to it.
	 */
	private String diretorioApp = "";
	/**
	 * Sent to the server through parametros on every load. If the package lookup fails, these
	 * initial values stay.
	 */
	private String versionName = "";
	private int versionCode = 1;

    /* ## HASHES ## */
    private HashMap<Integer, Integer> hmProduto;
	
	/**
	 * Builds carga and produtoDAO on the given connection, so their writes share it with the raw
	 * SQL in this class.
	 */
	public Produtos(Context context, Empresa empresa, Parametros parametros, SQLiteDatabase con) {
		super();
		this.context = context;
		this.empresa = empresa;
		this.parametros = parametros;
		this.con = con;
		this.carga = new Carga(context, empresa, con);
		this.produtoDAO = new ProdutoDAO(context, empresa, con);
		this.diretorioApp = context.getFilesDir().getPath() + "/integracao/";
		// Both version fields come from the package info. A lookup failure is swallowed, so
		// construction never fails here.
		try {
			this.versionName = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			this.versionCode = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception erro) { }
	}
	
	/**
	 * The product sync runs first. The sales history sync runs only when the flag is true and the
	 * product sync did not throw.
	 */
	public void sincronizarProdutos(boolean pbSincronizarHistorico) throws Exception {
		try {

            this.sincronizarDadosProduto();

            if (pbSincronizarHistorico) {
                Geral geral = new Geral(this.context, this.empresa, this.parametros, this.con);
                geral.sincronizarDadosHistoricoVenda();
            }
		} catch (Exception erro) {
			throw erro;
		}
	}

    /**
     * Returns the local id of the row whose psCampo equals pnRegistro for this company, or 0 if
     * there is none. For example, ("produto", "id_produto") builds "SELECT id_produto_local FROM
     * tb_produto WHERE id_empresa_local = <company> and id_produto = <id>". The table and column
     * names are concatenated straight into the SQL.
     */
    private int exiteRegistro(int pnRegistro, String psTabela, String psCampo) throws Exception{

        String sql = "SELECT id_"+psTabela+"_local FROM tb_"+psTabela+" " +
                "WHERE id_empresa_local = "+empresa.getIdEmpresaLocal()+" " +
                "and "+psCampo+" = "+pnRegistro;

        Cursor cursor = null;
        try {
            cursor = con.rawQuery(sql,null);
            // Only the first matching row is read, so duplicates for one server id give the first
            // local id the cursor returns.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } catch (Exception erro) {
            throw erro;
        } finally {
            cursor.close();
        }
    }

    /**
     * Fills hmProduto with server id → local id for every row of the company in tb_psTabela.
     * hmProduto must already be created, as the sync methods do just before calling this. A
     * repeated server id keeps the last local id read.
     */
    public void alimentaHash(String psTabela) throws Exception {

        try {

            Cursor cursor = con.rawQuery("select id_"+psTabela+", id_"+psTabela+"_local " +
                            "from tb_"+psTabela+" where id_empresa_local = ?",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});

            if (cursor.moveToFirst()) {

                do {
                    this.hmProduto.put(cursor.getInt(0), cursor.getInt(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception erro) {
            throw erro;
        }
    }

    /**
     * Runs in two ordered passes. First it drops items of this company's open orders whose product
     * is inactive. Then it deletes inactive products that no order item references. The first pass
     * must come first: it clears the open-order references that would otherwise keep those
     * products out of the second pass. Products still used by non-open orders stay.
     */
    public void removerProdutosInativos() throws Exception {

        try {

            ProdutoDAO produtoDAO = new ProdutoDAO(this.context, this.empresa, this.con);
            PedidoDAO pedidoDAO = new PedidoDAO(this.context, this.empresa, this.con);

            //remover produtos inativos dos pedidos em aberto
            Cursor cursor = this.con.rawQuery("select pp.id_pedido_produto, pp.id_pedido " +
                    "from tb_pedido_produto pp " +
                    "inner join tb_pedido p on (p.id_pedido = pp.id_pedido) " +
                    "where p.id_empresa_local = ? and p.in_status = 'ABERTO' " +
                    "and exists(select 1 from tb_produto po where po.id_produto_local = pp.id_produto_local " +
                    "and po.in_ativo = 'N' and po.id_empresa_local = ?)",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())
                    , String.valueOf(this.empresa.getIdEmpresaLocal())});

            // Each item is removed through pedidoDAO one at a time, using only its item id and
            // order id.
            if (cursor.moveToFirst()) {

                do {

                    PedidoProduto pedidoProduto = new PedidoProduto();
                    pedidoProduto.setIdPedidoProduto(cursor.getInt(0));
                    pedidoProduto.setIdPedido(cursor.getInt(1));
                    pedidoDAO.removerPedidoProduto(pedidoProduto);
                } while (cursor.moveToNext());
            }
            cursor.close();

            //removendo produtos inativos e que não estão em pedidos
            cursor = this.con.rawQuery("select p.id_produto_local " +
                    "from tb_produto p " +
                    "where p.in_ativo = 'N' and p.id_empresa_local = ? " +
                    "and not exists(select 1 from tb_pedido_produto pp where pp.id_produto_local = p.id_produto_local)",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});

            // The NOT EXISTS check looks at tb_pedido_produto without a company filter, so a
            // reference from any order keeps the product.
            if (cursor.moveToFirst()) {

                do {
                        int nIdProdutoLocal = cursor.getInt(0);
                        produtoDAO.removerProduto(nIdProdutoLocal);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception erro) {
            throw erro;
        }
    }

	/**
	 * Refreshes price and stock for products already stored locally. Lots and per-company stock
	 * are cleared and rebuilt from the download. When pnIdPedido > 0, that order's unit values are
	 * updated afterwards. Passing 0 skips that step.
	 */
	public void sincronizarValorEstoqueProdutos(int pnIdPedido) throws Exception {
		try {
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);
			this.parametros.setTipoCarga("VALOR_ESTOQUE_PRODUTOS");
			// The progress texts mention stock only when the company's InExibeEstoqueProduto is
			// "S".
			this.parametros.setMensagemThread("Baixando Valor" + ("S".equals(this.empresa.getInExibeEstoqueProduto()) ? "/Estoque" : "") +" dos Produtos");
			this.parametros.setMensagemThreadPreparandoArquivo("Valores" + ("S".equals(this.empresa.getInExibeEstoqueProduto()) ? "/Estoques" : "") +" dos Produtos");
			this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_VALOR_ESTOQUE_PRODUTOS.txt");
			this.parametros.setDsLink(this.empresa.getDsLink());
		    this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", parametros));

			
			// Created before alimentaHash, which writes into it.
			this.hmProduto = new HashMap<Integer, Integer>();

			// get() on the AsyncTask blocks until the download task finishes. Every later get()
			// returns the same result.
			AsyncTask<Void, Void, RetornoConexao> retorno = new ConexaoXPAsyncTask(this.context, this.parametros).execute();
			
			// A result starting with "ERRO" aborts the sync. The "ERRO: bad base-64" case is
			// replaced with a generic retry message, and any other error text is thrown as is.
			if (retorno.get().getRetorno().toString().trim().length() > 0 && retorno.get().getRetorno().toString().startsWith("ERRO")) {
				if ("ERRO: bad base-64".equals(retorno.get().getRetorno().toString())) {
					throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
				} else {
					throw new Exception(retorno.get().getRetorno().toString());
				}
			}
			
			BufferedReader buffReader = null;
			String dadosCarga = "";
			try {
				// Only the first line of the load file is read here. Any failure to open or read
				// it becomes a "file not found" message naming the file.
				buffReader = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));
				dadosCarga = buffReader.readLine();
			} catch (Exception erro) {
				throw new Exception("Não encontrei o "+ this.parametros.getNmArquivoCarga() +" para importar os dados. Tente novamente.\n"+
					"Caso continue o erro, entre em contato com o administrador do aplicativo");
			}
			// An empty load file imports nothing, as in the other loads.
			if (dadosCarga == null) {
				buffReader.close();
				return;
			}
			// Because readLine strips line breaks, the list holds that one line, and getFirst
			// checks whether the server wrote an error line into the file.
			LinkedList<String> dadosFormatadosJson = new LinkedList<String>(Arrays.asList(dadosCarga.split("\n")));
			buffReader.close();
			if (dadosFormatadosJson.getFirst().startsWith("ERRO")) {
				throw new Exception(dadosFormatadosJson.getFirst());
			}

            // Must run before the import: importarDadosGson looks up local ids in hmProduto and
            // updates only the products it finds there.
            this.alimentaHash("produto");
            
			//Apagando os estoques e lotes locais antes de importar os novos
		    this.produtoDAO.excluirEstoqueEmpresa();
			this.produtoDAO.excluirLotes();
			// The import reuses the progress dialog held by the download result.
			this.importarDadosGson(retorno.get().getThreadProgressDialog(), "");

            // Reset after a normal finish. An exception leaves the map from this run in place
            // until the next sync recreates it.
            this.hmProduto = null;

            if (pnIdPedido > 0) {
            	PedidoDAO pedidoDAO = new PedidoDAO(this.context, this.empresa, this.con);
            	pedidoDAO.atualizaVlUnidadeProduto(pnIdPedido);
            }

		} catch (Exception erro) {
			throw erro;
		}
	}
	
	/**
	 * Full product sync. It downloads the list of server product ids, clears local history, stock
	 * and lots, and marks product records through carga. It then imports every listed product and
	 * removes the inactive ones. The clearing happens before the file content is checked, so an
	 * empty or missing first line leaves those tables empty and imports nothing.
	 */
	private void sincronizarDadosProduto() throws Exception {
		try {
			
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);
			this.parametros.setTipoCarga("LISTA_PRODUTOS");
			this.parametros.setMensagemThread("Baixando Lista Produtos");
			this.parametros.setMensagemThreadPreparandoArquivo("Lista dos Produtos");
			this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_LISTA_PRODUTOS.txt");
			// The list file name is stored separately, because the nested per-block calls replace
			// nmArquivoCarga with the products file.
			this.parametros.setNmArquivoCargaLista("/SELDALIA_CARGA_LISTA_PRODUTOS.txt");
			this.parametros.setDsLink(this.empresa.getDsLink());
		    this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));
		    
		    
			this.hmProduto = new HashMap<Integer, Integer>();
			
			
			
			AsyncTask<Void, Void, RetornoConexao> retorno = new ConexaoXPAsyncTask(this.context, this.parametros).execute();
			
			if (retorno.get().getRetorno().toString().trim().length() > 0 && retorno.get().getRetorno().toString().startsWith("ERRO")) {
				if ("ERRO: bad base-64".equals(retorno.get().getRetorno().toString())) {
					throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
				} else {
					throw new Exception(retorno.get().getRetorno().toString());
				}
			}
			
			BufferedReader buffReader = null;
			String dadosCarga = "";
			try {
				buffReader = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));
				dadosCarga = buffReader.readLine();
			} catch (Exception erro) {
				throw new Exception("Não encontrei o "+ this.parametros.getNmArquivoCarga() +" para importar os dados. Tente novamente.\n"+
					"Caso continue o erro, entre em contato com o administrador do aplicativo");
			}
			
			// Runs even when the downloaded list turns out to be empty.
			this.carga.inativarRegistros("produto");
			this.produtoDAO.excluirHistoricoVendas();
			this.produtoDAO.excluirEstoqueEmpresa();
			this.produtoDAO.excluirLotes();
			
			// A null or empty first line skips the import and removerProdutosInativos. buffReader
			// then stays open.
			if(dadosCarga != null && dadosCarga.length()>0){
				LinkedList<String> dadosFormatadosJson = new LinkedList<String>(Arrays.asList(dadosCarga.split("\n")));
				buffReader.close();
				
				if (dadosFormatadosJson.getFirst().startsWith("ERRO")) {
					throw new Exception(dadosFormatadosJson.getFirst());
				}
				// The hash must be filled before the LISTA_PRODUTOS import, because the nested
				// PRODUTOS imports use it to choose between update and insert.
				this.alimentaHash("produto");
				this.importarDadosGson(retorno.get().getThreadProgressDialog(), "");

                // Runs after every block is imported, so it sees the final in_ativo values.
                this.removerProdutosInativos();
			}
					

            this.hmProduto = null;
		} catch (Exception erro) {
			throw erro;
		}
	}

	/**
	 * Downloads and imports full product records for the JSON array of ids in psIdProdutos.
	 * psMensagem labels the progress with the block number. The caller's progress dialog is passed
	 * on so every block shows in the same dialog. This overload does not touch hmProduto; it
	 * relies on the map prepared by the full sync.
	 */
	private void sincronizarDadosProduto(String psIdProdutos, String psMensagem, ThreadProgressDialog poThreadProgressDialog) throws Exception {
		try {
			
			this.parametros.setDsVersaoApp(this.versionName);
			this.parametros.setNrVersaoCodeApp(this.versionCode);
			this.parametros.setTipoCarga("PRODUTOS");
			this.parametros.setIdProdutos(psIdProdutos);
			this.parametros.setMensagemThread("Baixando Produtos "+ psMensagem);
			this.parametros.setMensagemThreadPreparandoArquivo("Produtos "+ psMensagem);
			this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_PRODUTOS.txt");
			this.parametros.setDsLink(this.empresa.getDsLink());
		    this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));
			this.parametros.setThreadProgressConexao(poThreadProgressDialog);

						
			AsyncTask<Void, Void, RetornoConexao> retorno = new ConexaoXPAsyncTask(this.context, this.parametros).execute();
			
			if (retorno.get().getRetorno().toString().trim().length() > 0 && retorno.get().getRetorno().toString().startsWith("ERRO")) {
				if ("ERRO: bad base-64".equals(retorno.get().getRetorno().toString())) {
					throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
				} else {
					throw new Exception(retorno.get().getRetorno().toString());
				}
			}
			
			BufferedReader buffReader = null;
			String dadosCarga = "";
			try {
				buffReader = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));
				dadosCarga = buffReader.readLine();
			} catch (Exception erro) {
				throw new Exception("Não encontrei o "+ this.parametros.getNmArquivoCarga() +" para importar os dados. Tente novamente.\n"+
					"Caso continue o erro, entre em contato com o administrador do aplicativo");
			}
			
			// Unlike the value/stock load, an empty first line here just imports nothing, with no
			// error.
			if(dadosCarga != null && dadosCarga.length()>0){
				LinkedList<String> dadosFormatadosJson = new LinkedList<String>(Arrays.asList(dadosCarga.split("\n")));
				buffReader.close();
				
				if (dadosFormatadosJson.getFirst().startsWith("ERRO")) {
					throw new Exception(dadosFormatadosJson.getFirst());
				}
				this.importarDadosGson(retorno.get().getThreadProgressDialog(), psMensagem);
			}
			
		} catch (Exception erro) {
			throw erro;
		}
	}
	
	/**
	 * Reads the load file again as ISO-8859-1, parses its first line as JSON and imports it
	 * according to parametros' load type. Each product gets its own transaction, so one bad record
	 * is rolled back and reported while the others are kept. After the branch, it closes the
	 * reader, deletes the load file and throws one combined message if any product failed.
	 */
	private void importarDadosGson(ThreadProgressDialog poThreadProgressDialog, String psMensagem) throws Exception {
	
		BufferedReader buffReader = null;
		String dadosJson = "";
		try {
			buffReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(this.diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1")); // leitor no formato ISO-8859-1
			dadosJson = buffReader.readLine();

		} catch (Exception erro) {
			throw new Exception("Não encontrei o "+ this.parametros.getNmArquivoCarga() +" para importar os dados. Tente novamente.\n"+
					"Caso continue o erro, entre em contato com o administrador do aplicativo");
		}
		String mensagemErro = "";
		try {
			
			Gson gson = new Gson();
			// A null or unparsable first line makes Gson return null or throw. A null list falls
			// through every branch without importing anything.
			if("LISTA_PRODUTOS".equals(this.parametros.getTipoCarga())) {
				//LISTA_IDS_PRODUTOS
				ArrayList<Integer> lstListaProdutos = gson.fromJson(dadosJson, new TypeToken<ArrayList<Integer>>(){}.getType());
				
				if(lstListaProdutos != null && lstListaProdutos.size()>0){
					
					// Lists over 500 ids are sent in blocks. Example with 1200 ids:
					// nQuantidadeBloco = 1200/500+1 = 3. The id at nCont 500 closes block 1 with
					// ids 0–500 (501 ids). nCont 1000 closes block 2 with ids 501–1000 (500 ids).
					// The remaining 199 ids go as "Bloco 3 de 3".
					if(lstListaProdutos.size() > 500){
						
						int nBloco = 1;
						int nQuantidadeBloco = lstListaProdutos.size()/500+1;
						
						ArrayList<Integer> lstListaProdutosPorBloco = new ArrayList<Integer>();
						for (int nCont = 0; nCont < lstListaProdutos.size(); nCont++) {

							lstListaProdutosPorBloco.add(lstListaProdutos.get(nCont));
							
							// nCont > 0 keeps the first id from closing a block by itself, because
							// 0 % 500 == 0.
							if(nCont > 0 && nCont%500 == 0){
							
								/* Rodar aquela função mandando os ids do bloco */
								dadosJson = gson.toJson(lstListaProdutosPorBloco);
								// The nested call sets parametros' load type to PRODUTOS and its
								// file to the products file. After the loop, the cleanup below
								// acts on that file name.
								this.sincronizarDadosProduto(dadosJson, "(Bloco "+ nBloco +" de "+ nQuantidadeBloco+")", poThreadProgressDialog);
								lstListaProdutosPorBloco = new ArrayList<Integer>();
								nBloco++;
							}
						}
						
						if(lstListaProdutosPorBloco != null && lstListaProdutosPorBloco.size()>0){
							
							/* Rodar aquela função mandando os ids restantes */
							dadosJson = gson.toJson(lstListaProdutosPorBloco);
							// The leftover block is always labeled with the last block number.
							this.sincronizarDadosProduto(dadosJson, "(Bloco "+ nQuantidadeBloco +" de "+ nQuantidadeBloco+")", poThreadProgressDialog);
						}
					} else {
						
						/* Rodar aquela função mandando todos os ids */
						dadosJson = gson.toJson(lstListaProdutos);
						this.sincronizarDadosProduto(dadosJson, "", poThreadProgressDialog);
					}
				}
			} else if ("PRODUTOS".equals(this.parametros.getTipoCarga())) {
				
				//DADOS_PRODUTO
				ArrayList<DadosProduto> lstProdutos = gson.fromJson(dadosJson, new TypeToken<ArrayList<DadosProduto>>(){}.getType());
				if (lstProdutos != null && lstProdutos.size() > 0) {

					poThreadProgressDialog.alterarThread("Iniciando sincronização dos Produtos " +psMensagem);
					
					for (int nIndice = 0; nIndice < lstProdutos.size(); nIndice++) {
						// One transaction per product. A failure rolls back only this product's
						// writes and adds its description to mensagemErro, and the loop goes on.
						this.con.beginTransaction();
						try {
							poThreadProgressDialog.alterarThread("Sincronizando Produto\n"+ (nIndice+1) + " de " + lstProdutos.size() +" "+psMensagem);
							
							int nIdProdutoLocal = 0;
							DadosProduto dadosProduto = lstProdutos.get(nIndice);

                            // A server id found in the map is an existing local row to update.
                            // Removing it means a repeated id later in the list is treated as new
                            // and inserted.
                            if (this.hmProduto != null && this.hmProduto.size() > 0 && hmProduto.containsKey(dadosProduto.getIdProduto())) {

                                nIdProdutoLocal = this.hmProduto.get(dadosProduto.getIdProduto());
                                hmProduto.remove(dadosProduto.getIdProduto());
                            }

							ContentValues ctPproduto = new ContentValues();
							ctPproduto.put("cd_barras", dadosProduto.getCdBarras());
							ctPproduto.put("ds_descricao_comercial", dadosProduto.getDsDescricaoComercial());
							ctPproduto.put("ds_unidade", dadosProduto.getDsUnidadeVd());
							ctPproduto.put("qtde_estoque", dadosProduto.getQtdEstoque());
							ctPproduto.put("vl_unidade", dadosProduto.getVlVarejo());
							ctPproduto.put("vl_unidade_atacado", dadosProduto.getVlAtacado());
							ctPproduto.put("vl_desc_max", dadosProduto.getVlDescontoMax());
							ctPproduto.put("vl_custo", 0);
							ctPproduto.put("vl_custo_medio", 0);
							// Every product received is written as active, so
							// removerProdutosInativos later acts only on rows no download
							// reactivated.
							ctPproduto.put("in_ativo", "S");
							ctPproduto.put("in_promocao", dadosProduto.getInPromocao());
							ctPproduto.put("vl_unidade_varejo_original", dadosProduto.getVlVarejoOriginal());
							ctPproduto.put("vl_unidade_atacado_original", dadosProduto.getVlAtacadoOriginal());
							ctPproduto.put("id_promocao", dadosProduto.getIdPromocao());
							ctPproduto.put("in_venda_fracionada", dadosProduto.getInVendaFracionada());
							ctPproduto.put("in_controle_quantidade", dadosProduto.getInControleQuantidade());
							ctPproduto.put("qtd_unidade_multiplo", dadosProduto.getQtdUnidadeMultiplo());
							ctPproduto.put("qtd_unidade_multiplo", dadosProduto.getQtdUnidadeMultiplo());

							ctPproduto.put("ds_cst", dadosProduto.getDsCst());
							ctPproduto.put("vl_aliquota_icms", dadosProduto.getVlAliquotaIcms());
							ctPproduto.put("mva_de", dadosProduto.getMvaDe());
							ctPproduto.put("mva_fe_12", dadosProduto.getMvaFe12());
							ctPproduto.put("mva_fe_7", dadosProduto.getMvaFe7());
							ctPproduto.put("mva_fe_4", dadosProduto.getMvaFe4());
							ctPproduto.put("in_portaria_684_2011", dadosProduto.getInPortaria6842011());
							ctPproduto.put("in_protocolo_icms_130_produto", dadosProduto.getTemProtocoloIcms130Produto());
							ctPproduto.put("in_protocolo_icms_85_produto", dadosProduto.getTemProtocoloIcms85Produto());
							ctPproduto.put("in_protocolo_icms_84_produto", dadosProduto.getTemProtocoloIcms84Produto());

							ctPproduto.put("cd_fornecedor", dadosProduto.getCdFornecedor());
							ctPproduto.put("vl_peso_bruto", dadosProduto.getVlPesoBruto());
							ctPproduto.put("in_produto_inservivel", dadosProduto.getInProdutoInservivel());
							ctPproduto.put("ds_descricao_detalhada", dadosProduto.getDsDescricaoDetalhada());
							ctPproduto.put("vl_aliquota_ipi", dadosProduto.getVlAliquotaIpi());
							/**
							 * Aqui verifica se já existe o registro para realizar o insert ou update
							 */
							if (nIdProdutoLocal > 0) {

								if (this.con.update("tb_produto", ctPproduto, "id_produto_local = ?", new String[]{String.valueOf(nIdProdutoLocal)}) <= 0) {
									throw new Exception("Não consegui importar os produtos");
								}
							} else {
								// New rows need the company and server id, which updates never
								// change.
								ctPproduto.put("id_empresa_local", this.empresa.getIdEmpresaLocal());
								ctPproduto.put("id_produto", dadosProduto.getIdProduto());

								if (this.con.insert("tb_produto", null, ctPproduto) <= 0) {
									throw new Exception("Não consegui importar os produtos");
								}
                                // The insert's row id is not used. The new local id is looked up
                                // by server id, so lots and stock rows below can reference it.
                                nIdProdutoLocal = this.exiteRegistro(dadosProduto.getIdProduto(), "produto", "id_produto");
							}

							/**
							 * aqui atualiza o campo de controle de sincronização
							 */
							if (nIdProdutoLocal > 0) {
								// Lots and stock are only inserted here, never deleted.
								// sincronizarDadosProduto clears both tables before the list
								// import, so each product's rows are built from scratch.
								this.con.execSQL("update tb_produto set dt_ultima_sincronizacao = (datetime('now','localtime'))  WHERE id_produto_local = " + nIdProdutoLocal);

							/**
							 * Aqui incluí os lotes! 
							 */
                            if (dadosProduto.getDadosProdutoLotes() != null && !dadosProduto.getDadosProdutoLotes().isEmpty()) {

                                for (DadosProdutoLote produtoLote : dadosProduto.getDadosProdutoLotes()) {
                                    ContentValues ctPprodutoLote = new ContentValues();
                                    ctPprodutoLote.put("id_produto_local", nIdProdutoLocal);
                                    ctPprodutoLote.put("id_produto_estoque_empresa_lote", produtoLote.getIdProdutoEstoqueEmpresaLote());
                                    ctPprodutoLote.put("ds_lote", produtoLote.getDsLote());
                                    ctPprodutoLote.put("qtd_estoque", produtoLote.getQtdEstoque());
                                    ctPprodutoLote.put("dt_vencimento_lote", produtoLote.getDtVencimentoLote());
                                    ctPprodutoLote.put("dt_fabricacao_lote", produtoLote.getDtFabricacaoLote());

                                    this.con.insert("tb_produto_lote", null, ctPprodutoLote);
                                }
                            }
								
								
							/**
							 * Aqui incluí os estoques! 
							 */
                            if (dadosProduto.getDadosProdutoEstoqueEmpresas() != null && !dadosProduto.getDadosProdutoEstoqueEmpresas().isEmpty()) {

                                for (DadosProdutoEstoqueEmpresa estoqueEmpresa : dadosProduto.getDadosProdutoEstoqueEmpresas()) {
                                    ContentValues ctPprodutoEstoque = new ContentValues();
                                    ctPprodutoEstoque.put("id_produto_local", nIdProdutoLocal);
                                    ctPprodutoEstoque.put("nm_empresa", estoqueEmpresa.getNmEmpresa());
                                    ctPprodutoEstoque.put("qtde_estoque", estoqueEmpresa.getQtdEstoque());

                                    this.con.insert("tb_produto_estoque_empresa", null, ctPprodutoEstoque);
                                }
                            }
							}

								/**
								 * Atualiza o tipo de venda do usuário.
								 */
								if (!this.empresa.getInTipoVendaFuncionario().equals(dadosProduto.getInTipoVenda())) {

									// The company's sale type follows the last product whose value
									// differs. It is updated both in memory and in tb_empresa,
									// inside this product's transaction.
									this.empresa.setInTipoVendaFuncionario(dadosProduto.getInTipoVenda());
									ContentValues cvVendedor = new ContentValues();
									cvVendedor.put("in_tipo_venda_funcionario", dadosProduto.getInTipoVenda());
									this.con.update("tb_empresa", cvVendedor, "id_empresa_local = ?", new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});
								}

								this.con.setTransactionSuccessful();
						} catch (Exception erro) {
							// The exception is swallowed here, and the product is named in the
							// combined error thrown at the end.
							erro.printStackTrace();
							// The first failure starts the message, and later ones are appended
							// with ", ". For example, failures on A and B give "Não consegui
							// importar o(s) Produto(s): A, B".
							mensagemErro += (mensagemErro.trim().length() > 0 ? ", " : "Não consegui importar o(s) Produto(s): ") + lstProdutos.get(nIndice).getDsDescricaoComercial();
						} finally {
							this.con.endTransaction();
						}
					}
				}
            } else if ("VALOR_ESTOQUE_PRODUTOS".equals(this.parametros.getTipoCarga())) {

                //VALOR_ESTOQUE_PRODUTOS
                ArrayList<DadosProduto> lstProdutos = gson.fromJson(dadosJson, new TypeToken<ArrayList<DadosProduto>>() {
                }.getType());
                if (lstProdutos != null && lstProdutos.size() > 0) {

                    poThreadProgressDialog.alterarThread("Iniciando sincronização dos Valores" + ("S".equals(this.empresa.getInExibeEstoqueProduto()) ? "/Estoques" : "") + " dos Produtos");

                    for (int nIndice = 0; nIndice < lstProdutos.size(); nIndice++) {
                        // Also one transaction per product, this time covering the value update
                        // and the inactive-product cleanup.
                        this.con.beginTransaction();
                        try {
                            poThreadProgressDialog.alterarThread("Sincronizando Valor" + ("S".equals(this.empresa.getInExibeEstoqueProduto()) ? "/Estoque" : "") + " do Produto\n" + (nIndice + 1) + " de " + lstProdutos.size());

                            DadosProduto dadosProduto = lstProdutos.get(nIndice);
                            int nIdProdutoLocal = 0;
                            if (this.hmProduto != null && this.hmProduto.size() > 0 && hmProduto.containsKey(dadosProduto.getIdProduto())) {

                                nIdProdutoLocal = this.hmProduto.get(dadosProduto.getIdProduto());
                                hmProduto.remove(dadosProduto.getIdProduto());
                            }

                            // nIdProdutoLocal stays 0 for products missing from the local map.
                            // Only the sale type check then applies.
                            this.atualizarValoresProdutos(dadosProduto, nIdProdutoLocal);

                            // Runs once per product, inside that product's transaction. A product
                            // set inactive by the update above is removed from open orders and
                            // deleted before the next product.
                            this.removerProdutosInativos();

                            this.con.setTransactionSuccessful();
                        } catch (Exception erro) {
                            erro.printStackTrace();
                            // Only the first failure sets the message. Later failures keep it
                            // unchanged, so the products that failed are not named.
                            mensagemErro = mensagemErro.trim().length() > 0 ? mensagemErro : "Não consegui importar o Valores" + ("S".equals(this.empresa.getInExibeEstoqueProduto()) ? "/Estoques" : "") + " dos Produtos.";
                        } finally {
                            this.con.endTransaction();
                        }
                    }
                }
            }
        } catch (Exception erro) {
			throw erro;
		}
		// Reached only when no exception escaped the branch. The error message is thrown only
		// after the reader is closed and the file deleted.
		try {
			buffReader.close();
			try {
				// Deletes the file named by parametros at this point. After a block import, that
				// is the products file.
				Util.excluirArquivo(this.diretorioApp + this.parametros.getNmArquivoCarga());
			} catch (Exception erro) { }
			// The retry advice is appended once, after all per-product names.
			if (mensagemErro.trim().length() > 0) {
				mensagemErro += "\nTente novamente. Caso o problema persista, entre em contato com o administrador.";
				throw new Exception(mensagemErro);
			}
		} catch (Exception erro) {
			throw erro;
		}
    }

    /**
     * Updates stock, prices and promotion data of one existing local product, and appends the
     * received lots and per-company stock rows. in_promocao comes from the promotion id: for
     * example, id 0 gives "N" and id 12 gives "S". When the company's InCargaProdutoApenasEstoque
     * is "S", a stock of 0 marks the product inactive, so the caller's removerProdutosInativos
     * then removes it.
     */
    public void atualizarValoresProdutos(DadosProduto dadosProduto, int nIdProdutoLocal) throws Exception {

        try {

                ContentValues cvPproduto = new ContentValues();
                cvPproduto.put("qtde_estoque", dadosProduto.getQtdEstoque());
                cvPproduto.put("vl_unidade", dadosProduto.getVlVarejo());
                cvPproduto.put("vl_unidade_atacado", dadosProduto.getVlAtacado());
                cvPproduto.put("in_promocao", dadosProduto.getIdPromocao() > 0 ? "S" : "N");
                cvPproduto.put("vl_unidade_varejo_original", dadosProduto.getVlVarejoOriginal());
                cvPproduto.put("vl_unidade_atacado_original", dadosProduto.getVlAtacadoOriginal());
                cvPproduto.put("id_promocao", dadosProduto.getIdPromocao());

                if ("S".equals(this.empresa.getInCargaProdutoApenasEstoque())) {

                    if (dadosProduto.getQtdEstoque() == 0) {
                        cvPproduto.put("in_ativo", "N");
                    }
                }
                /**
                 * Aqui verifica se já existe o registro para realizar o update
                 */
                if (nIdProdutoLocal > 0) {

                    // Only products with a known local id are touched. The returned row count is
                    // not checked, unlike the insert path in importarDadosGson.
                    this.con.update("tb_produto", cvPproduto, "id_produto_local = ?", new String[]{String.valueOf(nIdProdutoLocal)});

                    /**
                     * aqui atualiza o campo de controle de sincronização
                     */
                    this.con.execSQL("update tb_produto set dt_ultima_sincronizacao = (datetime('now','localtime'))  WHERE id_produto_local = " + nIdProdutoLocal);

                    /**
                     * Aqui incluí os lotes! 
                     */
                    if (dadosProduto.getDadosProdutoLotes() != null && !dadosProduto.getDadosProdutoLotes().isEmpty()) {

                        // Lots and stock rows are appended without deleting first.
                        // sincronizarValorEstoqueProdutos clears both tables before its import.
                        for (DadosProdutoLote produtoLote : dadosProduto.getDadosProdutoLotes()) {
                            ContentValues ctPprodutoLote = new ContentValues();
                            ctPprodutoLote.put("id_produto_local", nIdProdutoLocal);
                            ctPprodutoLote.put("id_produto_estoque_empresa_lote", produtoLote.getIdProdutoEstoqueEmpresaLote());
                            ctPprodutoLote.put("ds_lote", produtoLote.getDsLote());
                            ctPprodutoLote.put("qtd_estoque", produtoLote.getQtdEstoque());
                            ctPprodutoLote.put("dt_vencimento_lote", produtoLote.getDtVencimentoLote());
                            ctPprodutoLote.put("dt_fabricacao_lote", produtoLote.getDtFabricacaoLote());

                            this.con.insert("tb_produto_lote", null, ctPprodutoLote);
                        }
                    }

                    /**
                     * Aqui incluí os estoques!
                     */
                    if (dadosProduto.getDadosProdutoEstoqueEmpresas() != null && !dadosProduto.getDadosProdutoEstoqueEmpresas().isEmpty()) {

                        for (DadosProdutoEstoqueEmpresa estoqueEmpresa : dadosProduto.getDadosProdutoEstoqueEmpresas()) {
                            ContentValues ctPprodutoEstoque = new ContentValues();
                            ctPprodutoEstoque.put("id_produto_local", nIdProdutoLocal);
                            ctPprodutoEstoque.put("nm_empresa", estoqueEmpresa.getNmEmpresa());
                            ctPprodutoEstoque.put("qtde_estoque", estoqueEmpresa.getQtdEstoque());

                            this.con.insert("tb_produto_estoque_empresa", null, ctPprodutoEstoque);
                        }
                    }
                }

                /**
                 * Atualiza o tipo de venda do usuário.
                 */
                if (!this.empresa.getInTipoVendaFuncionario().equals(dadosProduto.getInTipoVenda())) {

                    // Applied even when nIdProdutoLocal is 0, so products unknown locally can
                    // still change the company's sale type.
                    this.empresa.setInTipoVendaFuncionario(dadosProduto.getInTipoVenda());
                    ContentValues cvVendedor = new ContentValues();
                    cvVendedor.put("in_tipo_venda_funcionario", dadosProduto.getInTipoVenda());
                    this.con.update("tb_empresa", cvVendedor, "id_empresa_local = ?", new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});
                }

        } catch (Exception erro) {
            throw erro;
        }
    }
}
