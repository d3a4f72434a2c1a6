/*
 * Keeps one local employee's tb_empresa rows in step with an imported file and with remote
 * synchronisation. alimentarEmpresas parses a tab-separated file and updates or inserts each
 * company, depending on what existeEmpresa finds. It then deactivates every row whose mobile id
 * was not in the file, using the ids gathered in empresasAdd. obterEmpresa maps one active row to
 * an Empresa, and the list, logged-in and first-access methods all load their results through it.
 * Every statement runs on the SQLiteDatabase passed in, which this class never opens or closes.
 */
package seldalia.xprocessmobile.dao.empresa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.integracao.Geral;
import seldalia.xprocessmobile.integracao.SincronizarDados;
import seldalia.xprocessmobile.model.Debug;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Funcionario;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class EmpresaDAO { 

	/**
	 * Built in the constructor as the app's private files directory plus "/integracao/";
	 * alimentarEmpresas appends the file name to it.
	 */
	private String diretorioApp = "";
	private Context context;
	private SQLiteDatabase con;
	private Funcionario funcionario;
	/**
	 * Filled only by alimentarEmpresas and never cleared, so a second import on the same instance
	 * still keeps the first file's ids out of the deactivation.
	 */
	private ArrayList<Integer> empresasAdd;
	/**
	 * Assigned only inside sincronizarPrimeiroAcessoEmpresa, where it decides between the offline
	 * and online paths.
	 */
	private VerificaConexao verificaConexao;
	
	public EmpresaDAO(Context c, Funcionario funcionario, SQLiteDatabase con) { 
		this.funcionario = funcionario;
		empresasAdd = new ArrayList<Integer>();
		context = c;
		this.con = con;
		diretorioApp = context.getFilesDir().getPath() + "/integracao/";
	}
	
	/**
	 * The first line is dropped as a header and blank lines are dropped; every other line is split
	 * on tabs into Protheus id (int), description, link and mobile id (int). A missing or
	 * unreadable file becomes an exception with a user-facing message. A line with fewer than four
	 * fields or a non-numeric id throws from the indexing or parseInt. Example: a header plus two
	 * rows gives two companies and returns true.
	 */
	public boolean alimentarEmpresas(String nomeArquivo) throws Exception {
		BufferedReader br;
		String linhaAtual;
		try {
			br = new BufferedReader(new FileReader(diretorioApp + nomeArquivo));
			linhaAtual = br.readLine();
		} catch (Exception e) {
			throw new Exception("Não encontrei o " + nomeArquivo + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
		}
		
		try {
			ArrayList<Empresa> list = new ArrayList<Empresa>();
			String[] vParte;
			boolean retorno = false;
			int i = 0;
			
			while(linhaAtual != null){
				
				// i grows only in the else branch, so only the very first line is dropped for
				// being first; after it, only blank lines are dropped.
				if (i != 0 && linhaAtual.trim().length() != 0) {
					
					vParte = linhaAtual.split("\t");
					
					Empresa empresa = new Empresa();
					
					empresa.setIdSistemaProtheus(Integer.parseInt(vParte[0]));
					empresa.setDsSistemaProtheus(vParte[1]);
					new Debug();
					empresa.setDsLink(vParte[2]);
					empresa.setIdMobileEntidade(Integer.parseInt(vParte[3]));
					list.add(empresa);
					
					empresasAdd.add(empresa.getIdMobileEntidade());
					
					linhaAtual = br.readLine();
				} else {
					i++;
					linhaAtual = br.readLine();
				}
			}
			br.close();
			retorno = list.size() > 0;
			// Runs even when the list is empty; desativarEmpresas then deactivates every row of
			// this employee whose id_mobile_entidade is not -1.
			adicionarAlterarEmpresa(list);
			return retorno;
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void adicionarAlterarEmpresa(ArrayList<Empresa> lista) throws Exception {
		try {
			for(int i = 0; i < lista.size(); i++) {
				Empresa empresa = lista.get(i);
				int idEmpresaLocal = existeEmpresa(empresa.getIdSistemaProtheus(), empresa.getIdMobileEntidade());
				empresa.setIdEmpresaLocal(idEmpresaLocal);
				if (empresa.getIdEmpresaLocal() > 0)
					atualizarEmpresaProtheus(empresa);
				else
					adicionarEmpresaProtheus(empresa);
			}
			desativarEmpresas();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Matches the employee's row by mobile id or, for rows whose mobile id is still 0, by Protheus
	 * id. It returns the first match's id_empresa_local, or 0 when none exists, which
	 * adicionarAlterarEmpresa treats as a new company to insert.
	 */
	private int existeEmpresa(int idSistemaProtheus, int idMobileEntidade) throws Exception {
		int idEmpresaLocal = 0;
		Cursor cursor = null;
		try {
			String query = "SELECT id_empresa_local FROM tb_empresa WHERE (id_mobile_entidade = ? or (id_sistema_protheus = ? and id_mobile_entidade = 0)) and id_funcionario_local = ?";
			cursor = con.rawQuery(query, new String[]{String.valueOf(idMobileEntidade), String.valueOf(idSistemaProtheus), String.valueOf(funcionario.getIdFuncionarioLocal())});
			if (cursor.moveToFirst())
				idEmpresaLocal = cursor.getInt(0);
		} catch (Exception e) {
			throw e;
		} finally {
			cursor.close();
		}
		return idEmpresaLocal;
	}
	
	/**
	 * Inserts a row tied to the current employee; in_ativo and the synchronisation date are not
	 * written here.
	 */
	private void adicionarEmpresaProtheus(Empresa empresa) throws Exception {
		try {
			ContentValues itens = new ContentValues();
			itens.put("id_sistema_protheus", empresa.getIdSistemaProtheus());
			itens.put("ds_sistema_protheus", empresa.getDsSistemaProtheus());
			itens.put("ds_link", empresa.getDsLink());
			itens.put("id_funcionario_local", funcionario.getIdFuncionarioLocal());
			itens.put("id_mobile_entidade", empresa.getIdMobileEntidade());

			con.insert("tb_empresa", null, itens);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Refreshes description and link and sets in_ativo back to 'S', so a company that reappears in
	 * a later file is reactivated.
	 */
	public void atualizarEmpresaProtheus(Empresa empresa) throws Exception {
		try {
			ContentValues itens = new ContentValues();
			itens.put("ds_sistema_protheus", empresa.getDsSistemaProtheus());
			itens.put("ds_link", empresa.getDsLink());
			itens.put("in_ativo", "S");
			
			// obterEmpresa reads only active rows, so for a row that is currently inactive this is
			// the placeholder object rather than the stored values.
			Empresa empresaExistente = obterEmpresa(empresa.getIdEmpresaLocal());
			
			// The mobile id is written only to link an older row, found by Protheus id with stored
			// mobile id 0, to the id from the file; a mobile id already set is never overwritten.
			if (empresaExistente.getIdMobileEntidade() == 0 && empresa.getIdMobileEntidade() > 0)
				itens.put("id_mobile_entidade", empresa.getIdMobileEntidade());

			con.update("tb_empresa", itens, "id_empresa_local = ?", new String[] { String.valueOf(empresa.getIdEmpresaLocal()) });
			// Set in a separate statement because ContentValues binds values as literals and
			// cannot carry SQLite's datetime('now','localtime') expression.
			con.execSQL("update tb_empresa set dt_ultima_sincronizacao = datetime('now','localtime') where id_empresa_local = ?", 
					new String[] { String.valueOf(empresa.getIdEmpresaLocal()) });
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Runs obterEmpresas inside ListaEmpresasAsyncTask, which shows a progress dialog, and blocks
	 * in get() until the list comes back.
	 */
	public ArrayList<Empresa> obterListaEmpresas(boolean importadas) throws Exception {
		try {
			return new ListaEmpresasAsyncTask(context, funcionario, importadas, con).execute().get();
		} catch (Exception e) {
			throw e;
		}		
	}

	/**
	 * Lists the employee's active companies, ordered by Protheus description, company name and
	 * local id; with importadas only rows whose id_empresa is above 0. Each id is then loaded in
	 * full through obterEmpresa, one extra query per row.
	 */
	public ArrayList<Empresa> obterEmpresas(boolean importadas) throws Exception {
		ArrayList<Empresa> list = new ArrayList<Empresa>();
		Cursor cursor = null;
		try {
			String queryEmpresa = "select id_empresa_local from tb_empresa where in_ativo = 'S' and id_funcionario_local = ? ";
			
			if (importadas)
				queryEmpresa += " and id_empresa is not null and id_empresa > 0 ";
			
			queryEmpresa += " order by ds_sistema_protheus, nm_empresa, id_empresa_local";
			cursor = con.rawQuery(queryEmpresa, new String[]{String.valueOf(funcionario.getIdFuncionarioLocal())});
			
			if (cursor.moveToFirst()){
				do{
					list.add(obterEmpresa(cursor.getInt(0)));
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	public Empresa obterEmpresa(int idEmpresaLocal) throws Exception {
		Empresa empresa = new Empresa();
		Cursor cursor = null;
		try {
			// The column order of this select fixes the indexes 0 to 41 read below; adding or
			// moving a column means renumbering every later getter.
			String queryEmpresa = "select id_empresa_local, id_sistema_protheus, id_empresa, nr_cnpj"
					+ ", nm_empresa, ds_sistema_protheus, id_funcionario_local, id_funcionario, id_vendedor, ds_link, dt_ultima_sincronizacao, dt_ultima_sincronizacao_dados "
					+ ", qtde_casas_decimais_qtde, in_tipo_venda_funcionario, in_exibe_estoque_produto "
					+ ", vl_acrescimo_max_produto, cd_uf, cd_ibge, in_restricao_credito, in_permite_fazer_pedido_restricao "
					+ ", vl_desconto_max_funcionario, in_limite_mensal_desconto_vendedor, vl_limite_desconto_mensal "
					+ ", id_mobile_entidade, vl_minimo_venda_faturada, qtde_casas_decimais_valor, in_transforma_pedido_automatico "
					+ ", in_considerar_icmsst_financeiro_pedido, in_atualizacao_geral_obrigatoria, in_envio_pedido_automatico "
					+ ", in_exibe_peso_produto, in_exibe_observacao_interna_pedido, in_enviar_email_sincronizar_pedido "
					+ ", in_envio_pedido_automatico_funcionario, in_carga_produto_apenas_estoque, in_exibe_desconto_maximo, in_inservivel_ativo, vl_kg_inservivel, vl_desconto_max_inservivel_funcionario "
					+ ", in_considerar_ipi_base_calculo_icms, in_considerar_ipi_base_calculo_icms_st, in_exibir_ipi_venda "
					+ "from tb_empresa where in_ativo = 'S' and id_empresa_local = ? ";
			
			cursor = con.rawQuery(queryEmpresa, new String[]{String.valueOf(idEmpresaLocal)});
			
			if (cursor.moveToFirst()){
				empresa.setIdEmpresaLocal(cursor.getInt(0));
				empresa.setIdSistemaProtheus(cursor.getInt(1));
				empresa.setIdEmpresa(cursor.getInt(2));
				empresa.setNrCnpj(cursor.getString(3));
				empresa.setNmEmpresa(cursor.getString(4));
				empresa.setDsSistemaProtheus(cursor.getString(5));
				empresa.setIdFuncionarioLocal(cursor.getInt(6));
				empresa.setIdFuncionario(cursor.getInt(7));
				empresa.setIdVendedor(cursor.getInt(8));
				empresa.setDsLink(cursor.getString(9));
				empresa.setDtUltimaSincronizacao(Util.YMDHToDMYH(cursor.getString(10)));
				empresa.setDtUltimaSincronizacaoDados(Util.YMDHToDMYH(cursor.getString(11)));
				empresa.setQtdeCasasDecimaisQtde(cursor.getInt(12));
				empresa.setInTipoVendaFuncionario(cursor.getString(13));
				empresa.setInExibeEstoqueProduto(cursor.getString(14));
				// Set directly because the where clause admits only active rows.
				empresa.setInAtivo("S");
				empresa.setVlAcrescimoMaxProduto(cursor.getDouble(15));
				empresa.setCdUF(cursor.getString(16));
				empresa.setCdIbge(cursor.getString(17));
				empresa.setInRestricaoCredito(cursor.getString(18));
				empresa.setInPermiteFazerPedidoRestricao(cursor.getString(19));
				empresa.setVlDescontoMaxFuncionario(cursor.getDouble(20));
				empresa.setInLimiteMensalDescontoVendedor(cursor.getString(21));
				empresa.setVlLimiteDescontoMensal(cursor.getDouble(22));
				empresa.setIdMobileEntidade(cursor.getInt(23));
				empresa.setVlMinimoVendaFaturada(cursor.getDouble(24));
				empresa.setQtdeCasasDecimaisValor(cursor.getInt(25));
				empresa.setInTransformaPedidoAutomatico(cursor.getString(26));
				empresa.setInConsiderarIcmsstFinanceiroPedido(cursor.getString(27));
				empresa.setInAtualizacaoGeralObrigatoria(Util.ifVazio(cursor.getString(28),"N"));
				empresa.setInEnvioPedidoAutomatico(cursor.getString(29));
				empresa.setInExibePesoProduto(cursor.getString(30));
				empresa.setInExibeObservacaoInternaPedido(cursor.getString(31));
				empresa.setInEnviarEmailSincronizarPedido(cursor.getString(32));
				empresa.setInEnvioPedidoAutomaticoFuncionario(cursor.getString(33));
				empresa.setInCargaProdutoApenasEstoque(cursor.getString(34));
				empresa.setInExibeDescontoMaximo(cursor.getString(35));
				empresa.setInInservivelAtivo(cursor.getString(36));
				empresa.setVlKgInservivel(cursor.getDouble(37));
				empresa.setVlDescontoMaxInservivelFuncionario(cursor.getDouble(38));
				empresa.setInConsiderarIpiBaseCalculoIcms(cursor.getString(39));
				empresa.setInConsiderarIpiBaseCalculoIcmsSt(cursor.getString(40));
				empresa.setInExibirIpiVenda(cursor.getString(41));
			}
			else{
				empresa.setIdEmpresa(0);
				empresa.setNmEmpresa("");
				empresa.setIdFuncionario(0);
				empresa.setIdVendedor(0);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return empresa;
	}
	
	/**
	 * Deactivates the employee's rows whose mobile id is not among the imported ones. The list
	 * starts at -1 so the IN clause is never empty: with empresasAdd holding 5 and 7 it becomes
	 * not in (-1,5,7).
	 */
	public void desativarEmpresas() throws Exception {
		try {
			String idEmpresas = "-1"; 	
			
			for(int i = 0; i < empresasAdd.size(); i++) 
				idEmpresas += "," + String.valueOf(empresasAdd.get(i));
			
			// This update is limited by id_funcionario_local, so it only affects rows of the
			// local employee.
			String query = "update tb_empresa set in_ativo = 'N' where id_mobile_entidade not in (" + idEmpresas + ") and id_funcionario_local = ?";
			con.execSQL(query, new String[] { String.valueOf(funcionario.getIdFuncionarioLocal()) });
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Returns the argument untouched when it has no local id; otherwise it works on the reloaded
	 * row. Offline, it throws only for a company not yet imported and returns an imported one
	 * unsynced. Online, an imported company syncs its employee data, then runs a full sync and
	 * clears the flag when in_atualizacao_geral_obrigatoria is 'S', or else refreshes the five
	 * tables through Geral. A company not yet imported runs a full sync with the employee's login
	 * and password and then clears the flag.
	 */
	public Empresa sincronizarPrimeiroAcessoEmpresa(Empresa empresa) throws Exception {
		Empresa empresaRetorno = empresa;
		if (empresaRetorno.getIdEmpresaLocal() > 0){
			try {
				empresaRetorno = obterEmpresa(empresaRetorno.getIdEmpresaLocal());
				verificaConexao = new VerificaConexao(context);
				
				if (!verificaConexao.existeConexao() && empresaRetorno.getIdEmpresa() == 0)
					throw new Exception("Verifique se está conectado a Internet.");
				else if (verificaConexao.existeConexao()) {
					Parametros parametros;
					SincronizarDados sincronizarDados;
					
					//se empresa esta importada
					
					if (empresaRetorno.getIdEmpresa() > 0) {
						parametros = new Parametros();
						parametros.setIdEmpresa(empresaRetorno.getIdEmpresa());
						parametros.setIdVendedor(empresaRetorno.getIdVendedor());
						parametros.setIdfuncionario(empresaRetorno.getIdFuncionario());
						sincronizarDados = new SincronizarDados(parametros, context, empresaRetorno, con);
						sincronizarDados.sincronizar("EMPRESA_FUNCIONARIO");
						// Re-read so the flag check below uses the row as stored after the
						// employee sync, not the copy loaded before it.
						empresaRetorno = obterEmpresa(empresaRetorno.getIdEmpresaLocal());
						
						//se existir sincronizacao geral obrigatoria
						if ("S".equals(empresaRetorno.getInAtualizacaoGeralObrigatoria())) {
							sincronizarDados.sincronizar(false, true);
							// Once cleared, later calls for this company take the Geral branch
							// instead of a full sync.
							alteraSincronizacaoGeralObrigatoria(empresaRetorno.getIdEmpresaLocal());
							empresaRetorno = obterEmpresa(empresaRetorno.getIdEmpresaLocal());
						} else {
							Geral geral = new Geral(context, empresaRetorno, parametros, con);
							geral.sincronizarMunicipios(false);
							geral.sincronizarTipoEndereco();
							geral.sincronizarRotaEndereco();
							geral.sincronizarFormaPagamento();
							geral.sincronizarMetaVendedor();
						}
					} else { 
						//se empresa nao esta importada
						parametros = new Parametros();
						parametros.setDsLogin(funcionario.getDsLogin());
						parametros.setDsSenha(funcionario.getDsSenha());
						sincronizarDados = new SincronizarDados(parametros, context, empresaRetorno, con);
						sincronizarDados.sincronizar(false, true);
						empresaRetorno = obterEmpresa(empresaRetorno.getIdEmpresaLocal());
						alteraSincronizacaoGeralObrigatoria(empresaRetorno.getIdEmpresaLocal());
					}
				}
			} catch (Exception e) {
				throw e;
			}			
		}
		return empresaRetorno;
	}
	
	public void alteraSincronizacaoGeralObrigatoria(int idEmpresaLocal) throws Exception {
		try {
			String query = "update tb_empresa set in_atualizacao_geral_obrigatoria = 'N' where id_empresa_local = " + idEmpresaLocal;
			con.execSQL(query);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Clears in_funcionario_logado on every row of the table, not only this employee's, then marks
	 * the given row when the argument is "S". Any other value, null included, leaves no row
	 * marked, so obterEmpresaLogada then returns an empty Empresa.
	 */
	public void alterarInFuncionarioLogado(int idEmpresaLocal, String inFuncionarioLogado) throws Exception {
		ContentValues itens;
		try {
			// atualizar tdas empresa com funcionario logado para N
			con.execSQL("update tb_empresa set in_funcionario_logado = 'N'");
			
			// se for logar empresa atualizar nova empresa para S
			if ("S".equals(inFuncionarioLogado)) {
				itens = new ContentValues();
				itens.put("in_funcionario_logado", "S");

				con.update("tb_empresa", itens, "id_empresa_local = ?", new String[]{String.valueOf(idEmpresaLocal)});
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Loads the first row flagged as logged in through obterEmpresa; with no flagged row it
	 * returns a new Empresa with no fields set.
	 */
	public Empresa obterEmpresaLogada() throws Exception {
		Empresa empresa = new Empresa();
		Cursor cursor;
		try {
			cursor = con.rawQuery("select id_empresa_local from tb_empresa where in_funcionario_logado = 'S'", null);
			
			if (cursor.moveToFirst())
				empresa = obterEmpresa(cursor.getInt(0));

			cursor.close();
			
			return empresa;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Writes only four display and sending options of the row with this local id; unlike
	 * obterEmpresa it does not check in_ativo.
	 */
	public void atualizarConfiguracoes(Empresa empresa) throws Exception {
		ContentValues valor = new ContentValues();
		valor.put("in_exibe_peso_produto", empresa.getInExibePesoProduto());
		valor.put("in_exibe_observacao_interna_pedido", empresa.getInExibeObservacaoInternaPedido());
		valor.put("in_enviar_email_sincronizar_pedido", empresa.getInEnviarEmailSincronizarPedido());
		valor.put("in_envio_pedido_automatico_funcionario", empresa.getInEnvioPedidoAutomaticoFuncionario());
		con.update("tb_empresa", valor, "id_empresa_local = ? ",new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
	}
}
