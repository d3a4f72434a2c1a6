/*
 * Runs a data sync against the server. The two-flag sincronizar first loads the
 * EMPRESA_FUNCIONARIO data, then general data, products and clients, optionally orders, then
 * seller goals, and records the sync date through Carga. The single-type sincronizar sets the
 * version, load file name, type and message on the shared Parametros, builds the CARGA URL from
 * the company link, runs ConexaoXPAsyncTask and waits for its result. It then turns an "ERRO"
 * reply into an exception or imports the file through Carga. Exceptions propagate, so a failed
 * step stops all later ones.
 */
package seldalia.xprocessmobile.integracao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.integracao.model.RetornoConexao;
import seldalia.xprocessmobile.model.Empresa;

public class SincronizarDados {

    private Context        context     = null;
    private Carga          carga       = null;
    private SQLiteDatabase con         = null;
    private Parametros     parametros  = null;
    private Empresa 	   empresa     = null;

    /**
     * These defaults stay if the package lookup in the constructor fails.
     */
    private String versionName = "";
    private int    versionCode = 1;

    /**
     * Construtor
     * @param parametros
     * @param context
     * @param empresa
     * @param con
     */
    public SincronizarDados(Parametros parametros, Context context, Empresa empresa, SQLiteDatabase con) {
        this.parametros = parametros;
        this.context  = context;
        this.empresa  = empresa;
        this.con    = con;

        // Carga shares this context, company and connection; it imports each load and stamps the
        // sync date.
        this.carga = new Carga(context, empresa, con);

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception erro) {}
    }

    /**
     * Sincronizar
     * @param sincronizaPedidos
     * @param atualizaMunicipios
     * @return
     * @throws Exception
     */
    public String sincronizar(boolean sincronizaPedidos, boolean atualizaMunicipios) throws Exception {
        String retorno = "";

        try {

            // Only this first load's import result is returned; later steps return nothing to the
            // caller.
            retorno = this.sincronizar("EMPRESA_FUNCIONARIO");
            
            
            /* Sincronizacao dos dados gerais */
                       
            Geral geral = new Geral(context, empresa, parametros, con);
            geral.sincronizarMunicipios(atualizaMunicipios);
            geral.sincronizarTipoEndereco();
            geral.sincronizarRotaEndereco();
            geral.sincronizarFormaPagamento();

            /* Sincronizacao dos produtos */
            new Produtos(context, empresa, parametros, con).sincronizarProdutos(false);

            /* Sincronizacao dos clientes */
            new Clientes(context, empresa, parametros, con).sincronizarClientes();            

            parametros.setDsVersaoApp(versionName);
            
            if (sincronizaPedidos) {
            	// Orders are synced only when requested.
            	new Pedidos(context, empresa, con).sincronizarPedidos(false);
            }

            geral.sincronizarMetaVendedor();


            /* Atualiza a data de sincronizacao dos dados */

            this.carga.atualizarDataSincronizacaoDados();
        } catch (Exception erro) {
            throw erro;
        }

        return retorno;
    }

    /**
     * Sincronizar
     * @param tipoCarga
     * @return
     * @throws Exception
     */
    public String sincronizar(String tipoCarga) throws Exception {

        String mensagemThread = "";

        String retorno = "";
        this.parametros.setDsVersaoApp(versionName);

        this.parametros.setNrVersaoCodeApp(versionCode);

        // e.g. type "FORMA_PAGAMENTO" gives "/SELDALIA_CARGA_FORMA_PAGAMENTO.txt", with a leading
        // slash.
        this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_" + tipoCarga + ".txt");

        // Any type not listed here gets an empty thread message.
        if ("EMPRESA_FUNCIONARIO".equals(tipoCarga))
            mensagemThread = "Sincronizando os Dados da Empresa";

        else if ("FORMA_PAGAMENTO".equals(tipoCarga))
            mensagemThread = "Sincronizando Formas de Pagamento";

        else if ("LIMITE_DESCONTO".equals(tipoCarga))
            mensagemThread = "";

        this.parametros.setTipoCarga(tipoCarga);
        this.parametros.setMensagemThread(mensagemThread);

        this.parametros.setDsLink(empresa.getDsLink());
        // CARGA gives the company link followed by "/carga_mobile.jsp".
        this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));

        try {
            // get() blocks the calling thread until the connection task finishes and returns its
            // result.
            RetornoConexao rc = (RetornoConexao) new ConexaoXPAsyncTask(context, this.parametros).execute().get();

            // A non-empty reply starting with "ERRO" becomes an exception; the "ERRO: bad base-64"
            // reply is replaced with a plain retry message.
            if (rc.getRetorno().trim().length()>0 &&
                    rc.getRetorno().startsWith("ERRO")) {

                if ("ERRO: bad base-64".equals(rc.getRetorno())) {
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                } else {
                    throw new Exception(rc.getRetorno());
                }
            } else {
                // The second argument is true only for the EMPRESA_FUNCIONARIO load.
                retorno = this.carga.importarDados(this.parametros, "EMPRESA_FUNCIONARIO".equals(tipoCarga));
                // An id of 0 means the company is not yet set in the record held here, so it is
                // reloaded by local id for the later steps.
                if ("EMPRESA_FUNCIONARIO".equals(tipoCarga) && empresa.getIdEmpresa()==0) {
                	EmpresaDAO empresaDAO = new EmpresaDAO(context, null, con);
                	empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());
                }
            }
        } catch (Exception erro) {
            throw erro;
        }
        return retorno;
    }
}
