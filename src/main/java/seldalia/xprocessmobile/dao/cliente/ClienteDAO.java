/*
 * Reads and writes customer rows in tb_entidade and its linked tables over one SQLite connection
 * that the caller supplies, with every customer query scoped to the current Empresa's local id.
 * Search builds a parameterized LIKE query and loads each hit through obterCliente. obterCliente
 * maps the row, works out the pending-update, restriction and sync flags, and can also load
 * addresses and payment modalities through other DAOs. adicionarAlterarCliente validates, then
 * inserts or updates and restarts the validity date through atualizaVencimentoCliente. Removal
 * clears the dependent rows, then either deactivates the customer or deletes it. The connection is
 * neither opened nor closed here.
 */
package seldalia.xprocessmobile.dao.cliente;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;

import java.util.ArrayList;
import java.util.Calendar;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.dao.modalidade_pagamento.ModalidadePagamentoDAO;
import seldalia.xprocessmobile.integracao.Clientes;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.ClienteFinanceiro;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import seldalia.xprocessmobile.util.Data;
import seldalia.xprocessmobile.util.Util;

public class ClienteDAO {

	/**
	 * Its local id scopes searches, duplicate checks and new rows, and its flags steer restriction
	 * and credit handling.
	 */
	private Empresa empresa = null;
	private Context context = null;
	/**
	 * Passed on to EnderecoDAO, ModalidadePagamentoDAO, Clientes and the async search, so that all
	 * of them work on the same database handle.
	 */
	private SQLiteDatabase con = null;

	public ClienteDAO(Context context, Empresa empresa, SQLiteDatabase con) {
		this.empresa = empresa;
		this.context = context;
		this.con = con;
	}

	/**
	 * Returns active customers of the current company whose name or trade name contains the term.
	 * Depending on the term, it also matches on id, CPF/CNPJ or the combined display name. Each
	 * hit is then fully loaded through obterCliente.
	 */
	public ArrayList<Cliente> buscarCliente(String busca, boolean carregarEnderecos) throws Exception {
		ArrayList<Cliente> lista = new ArrayList<Cliente>();

		// Strips the "- " prefix that obterListaClienteAutocomplete puts in front of each
		// suggestion, so that a picked suggestion can be searched again.
		if (busca.startsWith("- "))
			busca = busca.substring(2);

		// Newlines become spaces, including the one that an autocomplete entry's <br> turns into.
		busca = busca.replace("\n", " ");

		int codigo = 0;
		// Any term that is not a whole int leaves codigo at 0, which disables the id match. For
		// example, "123" gives 123, while "12a" gives 0, and so does an 11-digit number, because
		// it exceeds the int range.
		try {
			codigo = Integer.parseInt(busca);
		} catch (Exception ex) { }
		// Only the digits count for the document match. Exactly 11 are formatted as a CPF and
		// exactly 14 as a CNPJ; any other count leaves the document match off.
		String numeros = Util.limpar(busca, "0123456789");

		String nrCpfCnpj = "";
		if (numeros.trim().length() == 11)
			nrCpfCnpj = Util.formatarCPF(numeros);
		else if (numeros.trim().length() == 14)
			nrCpfCnpj = Util.formatarCNPJ(numeros);

		String sql = "";
		String[] val;
		// Three fixed slots (company, name, trade name), plus one each for the optional id,
		// document and combined-name clauses. This must stay in step with the placeholder order
		// built below.
		int index = 3;

		if (codigo > 0)
			index += 1;
		if (nrCpfCnpj.trim().length() > 0)
			index += 1;
		// Worked example: "1234" gives codigo 1234, 4 digits (so no document) and a length over 3,
		// so index becomes 4 and the array holds 5 values. "ana" gives exactly 3.
		val = new String[busca.length() > 3 ? index + 1 : index];
		val[0] = String.valueOf(this.empresa.getIdEmpresaLocal());
		val[1] = "%" + busca + "%";
		val[2] = "%" + busca + "%";
		// Slots are filled in the same order that the optional clauses are appended to the SQL:
		// id, then document, then combined name.
		if (codigo > 0) {
			val[3] = String.valueOf(codigo);
			index = 4;
		} else
			index = 3;
		if (nrCpfCnpj.trim().length() > 0) {
			val[index] = nrCpfCnpj;
			index += 1;
		}
		// Terms of three characters or fewer skip the combined name-plus-trade-name match.
		if (busca.length() > 3) {
			val[index] = "%" + busca + "%";
		}

		String sqlAuxCodCpfCnpj = "";
		String sqlAuxNome = "";

		if (codigo > 0)
			sqlAuxCodCpfCnpj += "or e.id_entidade = ? ";
		if (nrCpfCnpj.trim().length() > 0)
			sqlAuxCodCpfCnpj += "or e.nr_cpf_cnpj = ? ";
		if (busca.length() > 3)
			sqlAuxNome += "or upper(e.nm_entidade || " +
					"(case when e.nm_fantasia is not null " +
					"then ' (' || e.nm_fantasia || ')' " +
					"else '' end" +
					")) like " +
					"upper(?) ";

		// The outer parentheses group every OR alternative, so the active and company conditions
		// apply to all of them.
		sql = "select " +
				"e.id_entidade_local " +
				"from " +
				"tb_entidade e " +
				"where " +
				"e.in_ativo = 'S' " +
				"and e.id_empresa_local = ? " +
				"and (upper(e.nm_entidade) like upper(?) " +
				"or upper(e.nm_fantasia) like upper(?) " +
				sqlAuxCodCpfCnpj +
				sqlAuxNome +
				" )" +
				"order by e.nm_entidade";

		Cursor cur = con.rawQuery(sql, val);
		if (cur.moveToFirst()) {
			do {
				// Each match costs a further query through obterCliente, plus an address load when
				// one is requested.
				lista.add(obterCliente(cur.getInt(0), carregarEnderecos));
			} while (cur.moveToNext());
		}

		cur.close();

		return lista;
	}

	/**
	 * Loads addresses but not payment modalities.
	 */
	public Cliente obterCliente(int idEntidadeLocal) throws Exception {
		return obterCliente(idEntidadeLocal, true);
	}

	/**
	 * Payment modalities are not loaded.
	 */
	public Cliente obterCliente(int idEntidadeLocal, boolean carregarEnderecos) throws Exception {
		return obterCliente(idEntidadeLocal, carregarEnderecos, false);
	}

	/**
	 * When no row has the given local id, returns a freshly constructed Cliente with nothing read
	 * from the database, rather than null.
	 */
	public Cliente obterCliente(int idEntidadeLocal, boolean carregarEnderecos, boolean carregarFormaPagamento) throws Exception {
		Cliente cliente = new Cliente();

		EnderecoDAO enderecoDAO = new EnderecoDAO(this.context, this.empresa, this.con);

		// Today's date is built through Data's string form, so it compares like for like with the
		// saved validity date parsed below.
		Calendar cAtual = Data.stringToCalendar(Data.dataAtual(2));
		// Columns 0 to 21 are read by position, so this select list must keep its order. Column 21
		// is 1 when any of the customer's addresses is still unsynchronized.
		Cursor curs = this.con.rawQuery("select " +
				"e.id_entidade, " +
				"e.nm_entidade, " +
				"e.id_entidade_local, " +
				"e.nr_cpf_cnpj, " +
				"e.in_sicronizado, " +
				"nm_fantasia, " +
				"nr_identidade, " +
				"in_isento_insc_est, " +
				"nr_inscricao_estadual, " +
				"in_restricao, " +
				"nr_telefone, " +
				"ds_email, " +
				"in_ativo, " +
				"id_empresa_local, " +
				"in_atualiza_cadastro_vencido, " +
				"dt_validade_cadastro, " +
				"vl_saldo_credito, " +
				"qtde_dias_validade_atualizacao_mobile, " +
				"ds_situacao_cliente, " +
				"tp_preco_venda, " +
				"in_isento_substituicao_tributaria, " +
				"case when exists(select 1 from tb_endereco ende where ende.id_entidade_local = e.id_entidade_local and ende.in_sincronizado = 'N') then 1 else 0 end as existe_pendencia_sincronizacao_endereco, " +
				"tp_calculo_st, " +
				"in_cobrar_icmsst_venda " +
				"from " +
				"tb_entidade e " +
				"where " +
				"e.id_entidade_local = ? ",
				new String[]{String.valueOf(idEntidadeLocal)});

		if (curs.moveToFirst()) {
			cliente.setIdEntidade(curs.getInt(0));
			cliente.setNmEntidade(curs.getString(1));
			cliente.setIdEntidadeLocal(curs.getInt(2));
			cliente.setNrCpfCnpj(curs.getString(3));
			cliente.setInSicronizado(curs.getString(4));
			cliente.setNmFantasia(curs.getString(5));
			cliente.setNrIdentidade(curs.getString(6));
			cliente.setInIsentoInscEst(curs.getString(7));
			cliente.setNrInscricaoEstadual(curs.getString(8));
			cliente.setInRestricao(curs.getString(9));
			cliente.setNrTelefone(curs.getString(10));
			cliente.setDsEmail(curs.getString(11));
			cliente.setInAtivo(curs.getString(12));
			cliente.setIdEmpresaLocal(curs.getInt(13));
			cliente.setInAtualizaCadastroVencido(curs.getString(14));
			// The date is stored year-first and handed to the model day-first. A null or blank
			// date leaves the validity date unset.
			String dt = Util.ifNull(curs.getString(15));
			if (dt.trim().length() > 0)
				cliente.setDtValidadeCadastro(Util.YMDToDMY(dt));
			cliente.setVlSaldoCredito(curs.getDouble(16));
			cliente.setQtdeDiasValidadeAtualizacaoMobile(curs.getInt(17));
			cliente.setDsSituacaoCliente(Util.ifNull(curs.getString(18)));
			cliente.setTpPrecoVenda(curs.getString(19));
			cliente.setInIsentoSubstituicaoTributaria(Util.ifNull(curs.getString(20)));

			// Only for customers flagged for refresh on expiry. The record is pending when it has
			// no validity date, or when that date is today or earlier.
			if ("S".equals(cliente.getInAtualizaCadastroVencido())) {
				if (cliente.getDtValidadeCadastro().trim().length() == 0)
					cliente.setPendenteAtualizacao(true);
				else {
					Calendar cSalvo = Data.stringToCalendar(cliente.getDtValidadeCadastro());
					if (cSalvo.before(cAtual) || cSalvo.equals(cAtual))
						cliente.setPendenteAtualizacao(true);
				}
			}

			// A pending customer without a restriction is shown as restricted unless its situation
			// is LIBERADO. This changes only the returned object, not the row.
			if (cliente.isPendenteAtualizacao() &&
					"N".equals(cliente.getInRestricao()) &&
					!"LIBERADO".equals(cliente.getDsSituacaoCliente()))
				cliente.setInRestricao("S");

			// A customer whose own row is synced is still reported as unsynchronized while any of
			// its addresses is not.
			if ("S".equals(cliente.getInSicronizado()) && curs.getInt(21) == 1)
				cliente.setInSicronizado("N");

			// Tells obterEnderecos whether the customer is active.
			if (carregarEnderecos)
				cliente.setIdEnderecos(enderecoDAO.obterEnderecos(cliente.getIdEntidadeLocal(), "S".equals(cliente.getInAtivo()) ? true : false));

			if (carregarFormaPagamento)
				cliente.setModalidadePagamentos(obterModalidadePagamentosTabelaFormaPagamento(cliente.getIdEntidadeLocal()));

			// The last two columns are read by name instead of by position.
			cliente.setTpCalculoSt(curs.getString(curs.getColumnIndex("tp_calculo_st")));
			cliente.setInCobrarIcmsstVenda(curs.getString(curs.getColumnIndex("in_cobrar_icmsst_venda")));
		}
		curs.close();

		return cliente;
	}

	/**
	 * Lists every financial entry of the customer. The vencido column comes from SQLite comparing
	 * the stored due date with today's local date as YYYY-MM-DD, which relies on the stored value
	 * being year-first, as the YMDToDMY conversion below expects.
	 */
	public ArrayList<ClienteFinanceiro> obterClienteFinanceiro(int idEntidadeLocal) throws Exception {
		ArrayList<ClienteFinanceiro> lista = new ArrayList<ClienteFinanceiro>();
		Cursor curs = this.con.rawQuery("select " +
				"id_entidade_local, " +
				"ds_documento, " +
				"ds_numero_parcela, " +
				"dt_vencimento, " +
				"vl_valor, " +
				"dt_vencimento < (date('now','localtime')) as vencido, " +
				"vl_valor_com_juros " +
				"from " +
				"tb_entidade_financeiro " +
				"where " +
				"id_entidade_local = ? ",
				new String[]{String.valueOf(idEntidadeLocal)});
		if (curs.moveToFirst()) {
			do {
				ClienteFinanceiro cf = new ClienteFinanceiro();
				cf.setIdEntidadeLocal(curs.getInt(0));

				cf.setDsDocumento(curs.getString(1));
				cf.setDsNumeroParcela(curs.getString(2));
				cf.setDtVencimento(Util.YMDToDMY(curs.getString(3)));
				cf.setVlValor(curs.getDouble(4));
				cf.setVencido(curs.getInt(5) == 1 ? true : false);
				cf.setVlValorComJuros(curs.getDouble(6));

				lista.add(cf);

			} while (curs.moveToNext());
		}
		curs.close();

		return lista;
	}

	public double obterTotalParcelas(int idEntidadeLocal) throws Exception {
		double n = 0;
		// Each entry counts its interest-inclusive amount when that is positive, otherwise its
		// plain amount. For example, entries (100, 0) and (50, 55) give 100 + 55 = 155.
		Cursor curs = this.con.rawQuery("select sum(case when vl_valor_com_juros > 0 then vl_valor_com_juros else vl_valor end) as vl_valor from tb_entidade_financeiro where id_entidade_local = ?", new String[]{String.valueOf(idEntidadeLocal)});
		if (curs.moveToFirst())
			n = curs.getDouble(0);
		curs.close();

		return n;
	}

	/**
	 * Sets only the sync flag. The update count is ignored, so an unknown id passes silently.
	 */
	public void sinalizaSincronizacaoCliente(int idEntidadeLocal, String inSincronizado) throws Exception {
		ContentValues values = new ContentValues();
		values.put("in_sicronizado", inSincronizado);
		con.update("tb_entidade", values, "id_entidade_local = ?", new String[]{String.valueOf(idEntidadeLocal)});
	}

	/**
	 * Validates the customer and gathers every problem into one exception. It inserts when
	 * idEntidadeLocal is 0 and updates otherwise, and returns the same Cliente with its ids filled
	 * in.
	 */
	public Cliente adicionarAlterarCliente(Cliente cliente) throws Exception {

		// Anything other than eleven digits is validated as a CNPJ; formatting characters are
		// ignored when counting.
		String numerosCpf = Util.limpar(cliente.getNrCpfCnpj(), "0123456789");
		boolean isCpf = numerosCpf.trim().length() == 11;
		String msg = "";

		if (isCpf) {
			if (!Util.isCPFValido(numerosCpf))
				msg += (msg.trim().length() > 0 ? "\n" : "") + "CPF Inválido";
			else
				cliente.setNrCpfCnpj(Util.formatarCPF(numerosCpf));
		} else {
			if (!Util.isCNPJValido(cliente.getNrCpfCnpj()))
				msg += (msg.trim().length() > 0 ? "\n" : "") + "CNPJ Inválido";
			else
				cliente.setNrCpfCnpj(Util.formatarCNPJ(cliente.getNrCpfCnpj()));
		}

		int id = 0, idLocal = 0;
		String inAtivo = "";
		// Looks for another record of this company with the same document. An active one is an
		// error. An inactive one is reused: the customer takes over its ids and is reactivated, so
		// the save becomes an update of that row.
		Cursor cur = con.rawQuery("select " +
						"id_entidade_local, " +
						"id_entidade, " +
						"in_ativo " +
						"from " +
						"tb_entidade " +
						"where " +
						"nr_cpf_cnpj = ? " +
						"and id_entidade_local <> ? " +
						"and id_empresa_local = ? ",
				new String[]{cliente.getNrCpfCnpj(), String.valueOf(cliente.getIdEntidadeLocal()), String.valueOf(this.empresa.getIdEmpresaLocal())});
		if (cur.moveToFirst()) {
			idLocal = cur.getInt(0);
			id = cur.getInt(1);
			inAtivo = cur.getString(2);

			if ("S".equals(inAtivo))
				msg += (msg.trim().length() > 0 ? "\n" : "") + "Já existe cadastro para este " + (isCpf ? "CPF" : "CNPJ");
			else {
				cliente.setIdEntidadeLocal(idLocal);
				cliente.setIdEntidade(id);
				cliente.setInAtivo("S");
			}
		}
		cur.close();

		if (cliente.getNmEntidade().trim().length() == 0)
			msg += (msg.trim().length() > 0 ? "\n" : "") + "Informe o Nome";

		if (cliente.getDsEmail().trim().length() > 0 && !Util.isEmailValido(cliente.getDsEmail()))
			msg += (msg.trim().length() > 0 ? "\n" : "") + "Email Inválido";

		// All messages, joined by newlines, are thrown together before any write happens.
		if (msg.trim().length() > 0)
			throw new Exception(msg);

		ContentValues values = new ContentValues();
		values.put("id_entidade", cliente.getIdEntidade());
		values.put("nm_entidade", cliente.getNmEntidade().trim());
		values.put("nm_fantasia", cliente.getNmFantasia().trim());
		values.put("nr_identidade", cliente.getNrIdentidade());
		values.put("in_isento_insc_est", cliente.getInIsentoInscEst());
		values.put("nr_inscricao_estadual", cliente.getNrInscricaoEstadual());
		// Both exemption flags are written as S whatever the customer holds, and every save marks
		// the row unsynchronized.
		values.put("in_isento_cont_icms", "S");
		values.put("in_isento_subst_trib", "S");
		values.put("nr_telefone", cliente.getNrTelefone());
		values.put("ds_email", cliente.getDsEmail());
		values.put("in_sicronizado", "N");
		values.put("in_ativo", cliente.getInAtivo());
		values.put("nr_cpf_cnpj", cliente.getNrCpfCnpj());
		values.put("in_isento_substituicao_tributaria", cliente.getInIsentoSubstituicaoTributaria());

		// A new customer inherits the largest validity period found among the company's customers.
		// If that period is positive, refresh on expiry is switched on; for example, existing
		// values 0, 30 and 15 give 30 days.
		if (cliente.getIdEntidadeLocal() == 0) {
			int qtdeDias = obterQtdeDiasValidadeAtualizacaoMobile();
			if (qtdeDias > 0) {
				cliente.setQtdeDiasValidadeAtualizacaoMobile(qtdeDias);
				cliente.setInAtualizaCadastroVencido("S");
			}
		}

		values.put("qtde_dias_validade_atualizacao_mobile", cliente.getQtdeDiasValidadeAtualizacaoMobile());
		values.put("in_atualiza_cadastro_vencido", cliente.getInAtualizaCadastroVencido());

		// When the company does not allow orders for restricted customers, a new customer starts
		// restricted. Existing customers keep their own flag.
		if ("N".equals(this.empresa.getInPermiteFazerPedidoRestricao()) && cliente.getIdEntidadeLocal() == 0)
			values.put("in_restricao", "S");
		else
			values.put("in_restricao", cliente.getInRestricao());

		if (cliente.getIdEntidadeLocal() == 0) {
			values.put("id_empresa_local", this.empresa.getIdEmpresaLocal());
			if (con.insert("tb_entidade", null, values) <= 0)
				throw new Exception("Não consegui adicionar o cliente.");

			// Reads back the new local id as the highest one in the company, rather than using the
			// value insert returns.
			cur = con.rawQuery("select id_entidade_local from tb_entidade where id_empresa_local = ? order by id_entidade_local desc limit 1 ", new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
			if (cur.moveToFirst())
				cliente.setIdEntidadeLocal(cur.getInt(0));
			cur.close();
		} else
			con.update("tb_entidade", values, "id_entidade_local = ?", new String[]{String.valueOf(cliente.getIdEntidadeLocal())});

		// Runs after both insert and update, so the validity date restarts from today.
		atualizaVencimentoCliente(cliente);

		return cliente;
	}

	public void removerCliente(int idEntidadeLocal) throws Exception {
		removerCliente(idEntidadeLocal, false);
	}

	/**
	 * Removes addresses first, then financial entries, sales history and payment-table links. A
	 * customer with a server id (idEntidade > 0) is deactivated and flagged for sync unless
	 * removerDefinitivo is set; otherwise its row is deleted. Zero affected rows raises an error.
	 */
	public void removerCliente(int idEntidadeLocal, boolean removerDefinitivo) throws Exception {
		// This overload loads addresses, so that each of them can be removed below.
		Cliente cliente = obterCliente(idEntidadeLocal);
		if (cliente.getIdEnderecos() != null && cliente.getIdEnderecos().size() > 0) {
			EnderecoDAO enderecoDAO = new EnderecoDAO(this.context, this.empresa, this.con);
			for (int n = 0; n < cliente.getIdEnderecos().size(); n++)
				enderecoDAO.removerEndereco(cliente.getIdEntidadeLocal(), cliente.getIdEnderecos().get(n), removerDefinitivo);
		}

		con.delete("tb_entidade_financeiro", "id_entidade_local = ? ", new String[]{String.valueOf(idEntidadeLocal)});
		con.delete("tb_historico_vendas_produto", "id_entidade_local = ? ", new String[]{String.valueOf(idEntidadeLocal)});
		con.delete("tb_tabela_forma_pagamento_entidade", "id_entidade_local = ? ", new String[]{String.valueOf(idEntidadeLocal)});

		if (cliente.getIdEntidade() > 0 && !removerDefinitivo) {
			ContentValues values = new ContentValues();
			values.put("in_sicronizado", "N");
			values.put("in_ativo", "N");
			if (con.update("tb_entidade", values, "id_entidade_local = ?", new String[]{String.valueOf(idEntidadeLocal)}) == 0)
				throw new Exception("Não consegui remover o cliente");
		} else {
			if (con.delete("tb_entidade", "id_entidade_local = ? ", new String[]{String.valueOf(idEntidadeLocal)}) == 0)
				throw new Exception("Não consegui remover o cliente");
		}
	}

	/**
	 * Runs the search in ListaClientesAsyncTask and blocks on get() until it finishes, so the
	 * caller waits as if the call were synchronous.
	 */
	public ArrayList<Cliente> obterListaClientes(String busca, boolean carregarEnderecos) throws Exception {
		ListaClientesAsyncTask t = new ListaClientesAsyncTask(this.context, this.empresa, busca, carregarEnderecos, this.con);
		ArrayList<Cliente> lista = null;
		try {
			lista = t.execute().get();
		} catch (Exception ex) {
			throw ex;
		}

		return lista;
	}

	public double obterSaldoCredito(int idEntidadeLocal) throws Exception {
		// Passes 0 as the order to exclude, so only an order with id 0 is left out.
		return obterSaldoCredito(idEntidadeLocal, 0);
	}

	/**
	 * Available credit is the stored balance minus the value of this customer's unsynchronized
	 * ABERTO or FECHADO orders other than nrOrcamento, and is never below 0. With credit
	 * restriction on, it first tries Clientes.sincronizarSaldoRestricao and reloads the customer;
	 * if that fails, it keeps the local data.
	 */
	public double obterSaldoCredito(int idEntidadeLocal, int nrOrcamento) throws Exception {
		Cliente cliente = obterCliente(idEntidadeLocal);

		if ("S".equals(this.empresa.getInRestricaoCredito()))
			try {
				Parametros p = new Parametros();
				p.setIdEmpresa(this.empresa.getIdEmpresa());
				p.setIdVendedor(this.empresa.getIdVendedor());
				p.setIdfuncionario(this.empresa.getIdFuncionario());
				p.setIdEntidade(cliente.getIdEntidade());
				Clientes cli = new Clientes(this.context, this.empresa, p, this.con);
				cli.sincronizarSaldoRestricao(idEntidadeLocal);
				cliente = obterCliente(idEntidadeLocal);
			} catch (Exception ex) {
			}

		double valor = cliente.getVlSaldoCredito();
		// Each item adds quantity times unit price, less its percentage discount. For example, 2 ×
		// 50 at 10 adds 100 − 10 = 90; a balance of 80 then yields 0 rather than −10.
		Cursor cur = con.rawQuery("select " +
						"sum((pp.qtde * pp.vl_unidade) - ( ( (pp.qtde * pp.vl_unidade) * pp.vl_desconto) / 100 )) as vl_pedido " +
						"from " +
						"tb_pedido_produto pp " +
						"inner join tb_pedido p on (p.id_pedido = pp.id_pedido) " +
						"where " +
						"p.id_empresa_local = ? " +
						"and p.id_entidade_local = ? " +
						"and p.in_sincronizado = 'N' " +
						"and p.in_status in ('ABERTO', 'FECHADO') " +
						"and p.id_pedido <> ? ",
				new String[]{String.valueOf(this.empresa.getIdEmpresaLocal()),
						String.valueOf(idEntidadeLocal),
						String.valueOf(nrOrcamento)});
		if (cur.moveToFirst())
			valor -= cur.getDouble(0);
		cur.close();

		return valor < 0 ? 0 : valor;
	}

	/**
	 * Returns the largest validity period, in days, among the company's customers.
	 */
	private int obterQtdeDiasValidadeAtualizacaoMobile() throws Exception {
		int qtdeDias = 0;
		Cursor curs = this.con.rawQuery("select max(qtde_dias_validade_atualizacao_mobile) from tb_entidade where id_empresa_local = ?", new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});
		if (curs.moveToFirst())
			qtdeDias = curs.getInt(0);

		curs.close();

		return qtdeDias;
	}

	/**
	 * Acts only for customers flagged for refresh on expiry with a positive period. It sets the
	 * validity date to today plus that many days, stored year-first; it also clears the
	 * restriction and sets the situation to a single space, unless the situation is ATRASO, LIMITE
	 * or LIBERADO.
	 */
	public void atualizaVencimentoCliente(Cliente cliente) throws Exception {

		if ("S".equals(cliente.getInAtualizaCadastroVencido())) {
			ContentValues valuesClienteUpd = new ContentValues();
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, cliente.getQtdeDiasValidadeAtualizacaoMobile());
			valuesClienteUpd.put("dt_validade_cadastro", Util.DMYToYMD(Data.calendarToString(c)));
			// A period of 0 or less leaves the row untouched, even though the flag is S.
			boolean libera = cliente.getQtdeDiasValidadeAtualizacaoMobile() > 0 ? true : false;
			if (libera && !"ATRASO".equals(cliente.getDsSituacaoCliente()) && !"LIMITE".equals(cliente.getDsSituacaoCliente()) && !"LIBERADO".equals(cliente.getDsSituacaoCliente())) {
				valuesClienteUpd.put("in_restricao", "N");
				valuesClienteUpd.put("ds_situacao_cliente", " ");
			}

			if (libera)
				this.con.update("tb_entidade", valuesClienteUpd, "id_entidade_local = ?", new String[]{String.valueOf(cliente.getIdEntidadeLocal())});
		}
	}

	/**
	 * Collects the modalities of every payment table linked to the customer, ordered by
	 * description, and loads each one through ModalidadePagamentoDAO. A modality that sits in two
	 * linked tables appears twice.
	 */
	public ArrayList<ModalidadePagamento> obterModalidadePagamentosTabelaFormaPagamento(int idEntidadeLocal) throws Exception {
		ArrayList<ModalidadePagamento> modalidadePagamentos = new ArrayList<ModalidadePagamento>();
		ModalidadePagamento modalidadePagamento;
		ModalidadePagamentoDAO modalidadePagamentoDAO = new ModalidadePagamentoDAO(this.context, this.empresa, this.con);

		String sql = "select " +
				"mp.id_modalidade_pagamento_local " +
				"from " +
				"tb_tabela_forma_pagamento_modalidade_pagamento tfpmp " +
				"inner join tb_modalidade_pagamento mp on (mp.id_modalidade_pagamento_local = tfpmp.id_modalidade_pagamento_local) " +
				"where " +
				"id_tabela_forma_pagamento_local in (select id_tabela_forma_pagamento_local from tb_tabela_forma_pagamento_entidade where id_entidade_local = ?) " +
				"order by mp.ds_modalidade_pagamento";

		Cursor curs = this.con.rawQuery(sql, new String[]{String.valueOf(idEntidadeLocal)});
		if (curs.moveToFirst()) {
			do {
				modalidadePagamento = modalidadePagamentoDAO.obterModalidadesPagamento(curs.getInt(0));
				modalidadePagamentos.add(modalidadePagamento);
			} while (curs.moveToNext());
		}
		curs.close();

		return modalidadePagamentos;
	}

	/**
	 * Builds "- name" entries, adding a <br> and "(trade name)" when a trade name exists.
	 * Html.fromHtml turns the markup into plain text, and buscarCliente later undoes the prefix
	 * and the line break.
	 */
	public ArrayList<String> obterListaClienteAutocomplete() throws Exception {
		ArrayList<String> listaAutocomplete = new ArrayList<String>();

		String sql = "select nm_entidade, nm_fantasia from tb_entidade where id_empresa_local = ? and in_ativo = 'S' order by nm_entidade";

		Cursor curs = this.con.rawQuery(sql, new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});
		if (curs.moveToFirst()) {
			do {
				String clAux = "- " + curs.getString(0);
				if (Util.ifNull(curs.getString(1)).trim().length() > 0)
					clAux += "<br> (" + curs.getString(1) + ")";
				listaAutocomplete.add(Html.fromHtml(clAux).toString());
			} while (curs.moveToNext());
		}
		curs.close();

		return listaAutocomplete;
	}

	/**
	 * A blank or whitespace-only email is stored as NULL; anything else is stored exactly as
	 * given. Either way the row is flagged unsynchronized.
	 */
	public void atualizarEmailCliente(int idEntidadeLocal, String dsEmail) throws Exception {
		ContentValues values = new ContentValues();

		if(dsEmail.trim().isEmpty()){
			values.putNull("ds_email");
		}else{
			values.put("ds_email", dsEmail);
		}
		values.put("in_sicronizado", "N");
		this.con.update("tb_entidade", values, "id_entidade_local = ?", new String[]{String.valueOf(idEntidadeLocal)});
	}
}
