/*
 * Loads a tab-separated sync file from the app's files/integracao/ directory into the local SQLite
 * database for one company. importarDados opens the file named by Parametros and reads it line by
 * line. Only lines whose first field is "1" are handled, each one overwriting the company's
 * tb_empresa row through importarEmpresaFuncionario and stamping the sync time; other record types
 * are skipped. The file is deleted only after every line has been processed. Separate helpers
 * stamp a data-sync time and switch active rows of a table, or of all municipalities, from 'S' to
 * 'N'.
 */
package seldalia.xprocessmobile.integracao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.FileReader;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.Util;

public class Carga {
	
	private Context context;

	private String diretorioApp = "";

	private Empresa empresa;
	private SQLiteDatabase con;
	
	public Carga(Context ctx, Empresa empresa, SQLiteDatabase con) {
		this.empresa = empresa;
		this.context = ctx;
		// Same directory expression ConexaoXPAsyncTask writes its download to, with a trailing
		// slash so the file name can be appended directly.
		this.diretorioApp = ctx.getFilesDir().getPath() + "/integracao/";
		this.con = con;
	}
	
	/**
	 * Returns a fixed success text; any failure is thrown to the caller instead of being returned.
	 */
	public String importarDados(Parametros parametros, boolean SeedCarga) throws Exception {
		
		BufferedReader br = null;
		String linha = "";
		try {

			try {
				br = new BufferedReader(new FileReader(diretorioApp + parametros.getNmArquivoCarga()));
				linha = br.readLine();
			}
			catch (Exception e) {
				// Any failure opening the file or reading its first line is replaced by this user
				// message naming the file, without the original exception as cause.
				throw new Exception("Não encontrei o " + parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo"); 
			}
			
			// An empty file gives a null first line, so nothing is imported and the file is still
			// deleted.
			while (linha != null) {
				
				// String.split drops trailing empty fields, e.g. "1\tA\t\t" gives ["1","A"], so a
				// line with empty trailing columns has fewer elements than expected.
				String[] dadosLinha = linha.split("\t");

				if ("1".equals(dadosLinha[0])) importarEmpresaFuncionario(linha);

				linha = br.readLine();	
			}
			br.close();

			try {
				// Deletion happens only after a full read; an exception mid-file leaves the file
				// in place, and a failed delete is ignored so the import still reports success.
				Util.excluirArquivo(diretorioApp + parametros.getNmArquivoCarga());
			} catch (Exception e) {
			}
			
		} 
		catch (Exception e) {
			throw e;
		}

		return "Sincronizado com Sucesso.";
	}

	public void importarEmpresaFuncionario(String linhaDados) throws Exception {
		// The line must have at least 33 fields (indexes 0 to 32); index 0 is the record type, and
		// indexes 12 and 13 are not read.
		String[] dadosLinha = linhaDados.split("\t");

		try {
				ContentValues initialValues = new ContentValues();
				initialValues.put("id_funcionario", dadosLinha[1]);
				// All parsing happens before the update, so a non-numeric value
				// (NumberFormatException) or a short line (ArrayIndexOutOfBoundsException) leaves
				// the row unchanged.
				initialValues.put("id_vendedor", Integer.parseInt(dadosLinha[2]));
				initialValues.put("id_empresa", Integer.parseInt(dadosLinha[3]));
				initialValues.put("nr_cnpj", dadosLinha[4]);
				initialValues.put("nm_empresa", dadosLinha[5]);
				initialValues.put("qtde_casas_decimais_qtde", Integer.parseInt(dadosLinha[6]));
				initialValues.put("in_exibe_estoque_produto", dadosLinha[7]);
				initialValues.put("in_tipo_venda_funcionario", dadosLinha[8]);
				initialValues.put("vl_acrescimo_max_produto", Double.parseDouble(dadosLinha[9]));
				initialValues.put("cd_uf", dadosLinha[10]);
				initialValues.put("cd_ibge", dadosLinha[11]);
				initialValues.put("in_restricao_credito", dadosLinha[14]);
				initialValues.put("in_permite_fazer_pedido_restricao", dadosLinha[15]);
				initialValues.put("vl_desconto_max_funcionario", Double.parseDouble(dadosLinha[16]));
				initialValues.put("in_limite_mensal_desconto_vendedor", dadosLinha[17]);
				initialValues.put("vl_limite_desconto_mensal", Double.parseDouble(dadosLinha[18]));
				initialValues.put("vl_minimo_venda_faturada", Double.parseDouble(dadosLinha[19]));
				initialValues.put("qtde_casas_decimais_valor", Integer.parseInt(dadosLinha[20]));
				initialValues.put("in_transforma_pedido_automatico", dadosLinha[21]);
				initialValues.put("in_considerar_icmsst_financeiro_pedido", dadosLinha[22]);
				initialValues.put("vl_aliquota_interna", Double.parseDouble(dadosLinha[23]));
				initialValues.put("in_envio_pedido_automatico", dadosLinha[24]);
				initialValues.put("in_carga_produto_apenas_estoque", dadosLinha[25]);
				initialValues.put("in_exibe_desconto_maximo", dadosLinha[26]);
				initialValues.put("in_inservivel_ativo", dadosLinha[27]);
				initialValues.put("vl_kg_inservivel", Double.parseDouble(dadosLinha[28]));
				initialValues.put("vl_desconto_max_inservivel_funcionario", Double.parseDouble(dadosLinha[29]));
				initialValues.put("in_considerar_ipi_base_calculo_icms", dadosLinha[30]);
				initialValues.put("in_considerar_ipi_base_calculo_icms_st", dadosLinha[31]);
				initialValues.put("in_exibir_ipi_venda", dadosLinha[32]);

				// Only the listed columns are replaced, and only in the current company's row; if
				// that row does not exist the update changes nothing.
				con.update("tb_empresa", initialValues, "id_empresa_local = ?", new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
				// The timestamp comes from SQLite itself, device local time in "YYYY-MM-DD
				// HH:MM:SS" form.
				con.execSQL("update tb_empresa set dt_ultima_sincronizacao = (datetime('now','localtime'))  WHERE id_empresa_local = " + empresa.getIdEmpresaLocal());
		}
		catch (Exception e) {
			throw e;
		}
	}

	public void atualizarDataSincronizacaoDados() throws Exception {
		try {
			// This writes dt_ultima_sincronizacao_dados, a different column from the one
			// importarEmpresaFuncionario stamps.
			con.execSQL("update tb_empresa set dt_ultima_sincronizacao_dados = (datetime('now','localtime')) where id_empresa_local = " + empresa.getIdEmpresaLocal()); 
		}
		catch (Exception e) {
			throw e;
		}
	}
	
	public void inativarRegistros(String tabela) throws Exception {

		try {
			// The table name gets a "tb_" prefix, so tabela "x" targets tb_x; only the current
			// company's rows with 'S' are changed.
			con.execSQL("update tb_" + tabela + " set in_ativo = 'N' WHERE in_ativo = 'S' and id_empresa_local = " + empresa.getIdEmpresaLocal());
		} 
		catch (Exception e) {
			throw e;
		}
	}
	public void inativarRegistrosMunicipio() throws Exception {

		try {
			// Unlike inativarRegistros there is no company filter, so every active municipality
			// row in the database is switched off.
			con.execSQL("update tb_municipio set in_ativo = 'N' WHERE in_ativo = 'S' ");
		}
		catch (Exception e) {
			throw e;
		}
	}
}
