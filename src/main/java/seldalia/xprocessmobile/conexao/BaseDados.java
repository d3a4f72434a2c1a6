/*
 * Defines the schema of the app's local SQLite database as SQL strings and applies it through
 * Android's SQLiteOpenHelper. getInstancia hands out one shared helper. The framework calls
 * onCreate when the database file is first created; it builds the tables and indexes straight from
 * the string fields. When the version stored in the file is below VERSAO_DB, the framework calls
 * onUpgrade instead, which walks each intermediate version and runs its ALTER, UPDATE or CREATE
 * steps. A fresh install and an upgraded install reach the same version by these two different
 * paths, so the CREATE strings and the upgrade steps must describe the same final schema.
 */
package seldalia.xprocessmobile.conexao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper does not open the file when constructed; the first call to getWritableDatabase
 * or getReadableDatabase opens it and decides whether to run onCreate or onUpgrade. The framework
 * wraps each of those callbacks in a transaction, so a failing statement rolls back the whole step
 * and leaves the stored version unchanged.
 */
public class BaseDados extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's private storage. Changing it makes the helper open a
     * new, empty file and run onCreate there, while the old file stays on disk untouched.
     */
    private static final String NOME_DB = "SeldaLiaDB";
    /**
     * The framework stores this number in the database file and compares it on open. Raising it,
     * for example to 44, leads to onUpgrade(db, 43, 44), which runs only the step numbered 44. So
     * each bump needs a matching case below, and the CREATE strings must already contain its
     * result.
     */
    private static final int VERSAO_DB = 43;
    /**
     * Shared helper created lazily by getInstancia and never reset, so every caller of
     * getInstancia works on the same connection pool for the life of the process.
     */
    private static BaseDados INSTANCIA_CONEXAO;
    //Financeiro em aberto e Histórico de Vendas
    private String sqlTabelaEntidadeFinanceiroAberto = "CREATE TABLE IF NOT EXISTS tb_entidade_financeiro (" +
            "id_entidade_local integer not null, " +
            "ds_documento VARCHAR(100) NOT NULL," +
            "ds_numero_parcela VARCHAR(20) NOT NULL, " +
            "dt_vencimento date NOT NULL, " +
            "vl_valor REAL NOT NULL, " +
            "vl_valor_com_juros REAL NOT NULL DEFAULT 0" +
            "); ";
    /**
     * tb_entidade_financeiro has no primary key, so nothing stops the same document and
     * installment from being stored twice. This index on id_entidade_local serves reading all open
     * items of one customer row from tb_entidade.
     */
    private String sqlIndexEntidadeFinanceiroAberto = "CREATE INDEX IF NOT EXISTS idx_tb_tb_entidade_financeiro ON tb_entidade_financeiro (id_entidade_local);";
    /**
     * tb_historico_vendas_produto also has no primary key. Its vl_desconto_calculado column is
     * declared without a type, so SQLite gives it no type affinity and stores each value exactly
     * as it is inserted.
     */
    private String sqlTabelaHistoricoVendasProdutos = "CREATE TABLE IF NOT EXISTS tb_historico_vendas_produto (" +
            "id_entidade_local integer, " +
            "id_produto_local integer NOT NULL," +
            " qtde_vendida REAL NOT NULL," +
            " dt_venda date NOT NULL," +
            " nr_pedido integer not null, " +
            "vl_unidade real DEFAULT 0 NOT NULL, " +
            "vl_desconto real DEFAULT 0 NOT NULL, " +
            "vl_desconto_calculado DEFAULT 0 NOT NULL" +
            ");";
    /**
     * Composite index that serves lookups that filter on the customer and the product together,
     * for example a customer's past sales of one item.
     */
    private String sqlIndexHistoricoVendasProdutoEntidadeProduto = "CREATE INDEX IF NOT EXISTS idx_tb_historico_vendas_produto_entidade_produto ON tb_historico_vendas_produto (id_entidade_local, id_produto_local);";
    /**
     * Product-only index; it is needed because id_produto_local is the second column of the
     * composite index and cannot drive a lookup on its own there.
     */
    private String sqlIndexHistoricoVendasProduto = "CREATE INDEX IF NOT EXISTS idx_tb_historico_vendas_produto ON tb_historico_vendas_produto (id_produto_local);";
    /**
     * Customer-only index on the sales history, used when the product is not part of the filter.
     */
    private String sqlIndexHistoricoVendasProdutoEntidade = "CREATE INDEX IF NOT EXISTS idx_tb_historico_vendas_produto_entidade ON tb_historico_vendas_produto (id_entidade_local);";
    //--- Tipo Endereço
    private String sqlTabelaTipoEndereco = "CREATE TABLE IF NOT EXISTS tb_tipo_endereco (" +
            "id_empresa_local integer not null, " +
            "id_tipo_endereco integer not null, " +
            "ds_tipo_endereco VARCHAR(80) NOT NULL, " +
            "in_ativo CHARACTER(1) DEFAULT 'S' NOT NULL" +
            ");";
    /**
     * tb_tipo_endereco has no primary key and no unique constraint, so the same id_tipo_endereco
     * may appear under several id_empresa_local values. Readers filter by in_ativo, which defaults
     * to 'S', and by company, hence these two indexes.
     */
    private String sqlIndexTipoEnderecoAtivo = "CREATE INDEX IF NOT EXISTS idx_tb_tipo_endereco_ativo ON tb_tipo_endereco (in_ativo);";
    /**
     * Index on the company column of tb_tipo_endereco.
     */
    private String sqlIndexTipoEnderecoEmpresa = "CREATE INDEX IF NOT EXISTS idx_tb_tipo_endereco_empresa ON tb_tipo_endereco (id_empresa_local);";
    //--- Entidade
    private String sqlTabelaEntidade = "CREATE TABLE IF NOT EXISTS tb_entidade ( " +
            "id_entidade_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id_entidade INTEGER," +
            "nr_cpf_cnpj VARCHAR(18) NOT NULL," +
            "nm_entidade VARCHAR(80) NOT NULL," +
            "nm_fantasia VARCHAR(80)," +
            "nr_identidade VARCHAR(20)," +
            "in_isento_insc_est CHARACTER(1) NOT NULL," +
            "nr_inscricao_estadual VARCHAR(20)," +
            "in_isento_cont_icms CHARACTER(1) NOT NULL," +
            "in_isento_subst_trib CHARACTER(1) NOT NULL," +
            "in_restricao CHARACTER(1) NOT NULL," +
            "nr_telefone VARCHAR (20)," +
            "ds_email VARCHAR(80) NOT NULL," +
            "in_sicronizado CHARACTER(1) DEFAULT 'S' NOT NULL," +
            "in_ativo CHARACTER(1) DEFAULT 'S' NOT NULL, " +
            "id_empresa_local INTEGER NOT NULL, " +
            "in_atualiza_cadastro_vencido VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "dt_validade_cadastro DATE, " +
            "vl_saldo_credito REAL DEFAULT 0 NOT NULL, " +
            "qtde_dias_validade_atualizacao_mobile INTEGER NOT NULL DEFAULT 0, " +
            "ds_situacao_cliente VARCHAR(50), " +
            "tp_preco_venda CHARACTER(2) DEFAULT 'AM' NOT NULL, " +
            "in_isento_substituicao_tributaria CHARACTER(1), " +
            "tp_calculo_st TEXT DEFAULT 'REVENDA' NOT NULL, " +
            "in_cobrar_icmsst_venda TEXT DEFAULT 'N' NOT NULL " +
            ");";
    /**
     * In tb_entidade, id_entidade_local is the AUTOINCREMENT key that other tables store
     * (tb_endereco, tb_pedido, the history and financial tables), while id_entidade may be null.
     * Joins should therefore go through the local key. AUTOINCREMENT keeps a counter in
     * sqlite_sequence, so deleted local ids are never handed out again.
     */
    private String sqlIndexEntidadeEmpresaLocal = "CREATE INDEX IF NOT EXISTS idx_tb_entidade_empresa_local ON tb_entidade (id_empresa_local);";
    /**
     * Index on the nullable id_entidade, used when a row is found by that id rather than by the
     * local key.
     */
    private String sqlIndexEntidade = "CREATE INDEX IF NOT EXISTS idx_tb_entidade ON tb_entidade (id_entidade);";
    /**
     * Supports searches and ordering by nm_entidade. A leading-wildcard LIKE cannot use it.
     */
    private String sqlIndexEntidadeNome = "CREATE INDEX IF NOT EXISTS idx_tb_entidade_nome ON tb_entidade (nm_entidade);";
    /**
     * Same purpose as the name index, for the nullable nm_fantasia column.
     */
    private String sqlIndexEntidadeFantasia = "CREATE INDEX IF NOT EXISTS idx_tb_entidade_fantasia ON tb_entidade (nm_fantasia);";
    /**
     * Index on the in_ativo flag, whose default of 'S' applies to rows inserted without it.
     */
    private String sqlIndexEntidadeAtivo = "CREATE INDEX IF NOT EXISTS idx_tb_entidade_ativo ON tb_entidade (in_ativo);";
    //--- Produto
    String sqlTabelaProduto = "CREATE TABLE IF NOT EXISTS tb_produto ( " +
            "id_produto_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_produto INTEGER NOT NULL," +
            "cd_barras VARCHAR(14) NOT NULL," +
            "ds_descricao_comercial VARCHAR(100) NOT NULL," +
            "ds_unidade VARCHAR(6) NOT NULL," +
            "qtde_estoque REAL NOT NULL," +
            "vl_unidade REAL NOT NULL ," +
            "vl_desc_max REAL NOT NULL," +
            "vl_custo REAL NOT NULL," +
            "vl_custo_medio REAL NOT NULL," +
            "in_ativo CHARACTER(1) DEFAULT 'S' NOT NULL, " +
            "id_empresa_local INTEGER NOT NULL, " +
            "dt_ultima_sincronizacao DATATIME," +
            "in_promocao CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "vl_unidade_atacado REAL DEFAULT 0 NOT NULL, " +
            "vl_unidade_varejo_original REAL DEFAULT 0 NOT NULL, " +
            "vl_unidade_atacado_original REAL DEFAULT 0 NOT NULL, " +
            "id_promocao INTEGER DEFAULT 0 NOT NULL, " +
            "in_venda_fracionada CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "in_controle_quantidade CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "qtd_unidade_multiplo REAL DEFAULT 1 NOT NULL, " +
            "ds_cst VARCHAR(4), " +
            "vl_aliquota_icms REAL DEFAULT 0 NOT NULL, " +
            "mva_de REAL DEFAULT 0 NOT NULL, " +
            "mva_fe_12 REAL DEFAULT 0 NOT NULL, " +
            "mva_fe_7 REAL DEFAULT 0 NOT NULL, " +
            "mva_fe_4 REAL DEFAULT 0 NOT NULL, " +
            "in_protocolo_icms_130_produto VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "in_protocolo_icms_85_produto VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "in_protocolo_icms_84_produto VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "in_portaria_684_2011 VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "cd_fornecedor VARCHAR(20), " +
            "vl_peso_bruto REAL DEFAULT 0 NOT NULL, " +
            "in_produto_inservivel VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "ds_descricao_detalhada TEXT, " +
            "vl_aliquota_ipi REAL DEFAULT 0 NOT NULL " +
            ");";
    /**
     * Unlike id_entidade in tb_entidade, id_produto in tb_produto is NOT NULL, so every product
     * row must carry it on insert. Columns declared DATATIME or DOUBLE follow SQLite's affinity
     * rules: DATATIME matches none of the known type words and gets NUMERIC affinity, while DOUBLE
     * gets REAL. VARCHAR lengths are not enforced.
     */
    private String sqlIndexProdutoEmpresaLocal = "CREATE INDEX IF NOT EXISTS idx_tb_produto_empresa_local ON tb_produto (id_empresa_local);";
    /**
     * Index on tb_produto's in_ativo flag, which defaults to 'S'.
     */
    private String sqlIndexProdutoAtivo = "CREATE INDEX IF NOT EXISTS idx_tb_produto_ativo ON tb_produto (in_ativo);";
    /**
     * Index on id_produto, for finding a product row by that id instead of by id_produto_local.
     */
    private String sqlIndexProduto = "CREATE INDEX IF NOT EXISTS idx_tb_produto ON tb_produto (id_produto);";

    //--- Estoque por empresa
    String sqlTabelaProdutoEstoqueEmpresa = "CREATE TABLE IF NOT EXISTS tb_produto_estoque_empresa ( " +
            "id_produto_estoque_empresa_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_produto_local INTEGER NOT NULL," +
            "nm_empresa VARCHAR(200) NOT NULL," +
            "qtde_estoque REAL NOT NULL Default 0" +
            ");";
    /**
     * tb_produto_estoque_empresa holds one stock quantity per company name for a product. This
     * index on id_produto_local serves loading all the per-company stock of one product.
     */
    private String sqlIndexProdutoEstoqueEmpresaProdutoLocal = "CREATE INDEX IF NOT EXISTS idx_tb_produto_estoque_empresa_produto_local ON tb_produto_estoque_empresa (id_produto_local);";

    //--- Lote do produto
    String sqlTabelaProdutoLote = "CREATE TABLE IF NOT EXISTS tb_produto_lote ( " +
            "id_produto_lote_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_produto_local INTEGER NOT NULL," +
            "id_produto_estoque_empresa_lote INTEGER NOT NULL," +
            "ds_lote VARCHAR(100) NOT NULL," +
            "qtd_estoque REAL NOT NULL DEFAULT 0," +
            "dt_vencimento_lote DATE NOT NULL," +
            "dt_fabricacao_lote DATE NOT NULL " +
            ");";
    /**
     * Each tb_produto_lote row belongs to a tb_produto row through id_produto_local. Both lot
     * dates are NOT NULL with no default, so an insert that omits either of them fails. This index
     * serves loading the lots of one product.
     */
    private String sqlIndexProdutoLoteProdutoLocal = "CREATE INDEX IF NOT EXISTS idx_tb_produto_lote_produto_local ON tb_produto_lote (id_produto_local);";
    /**
     * Indexes tb_produto on ds_descricao_comercial, supporting product searches and ordering by
     * that description.
     */
    private String sqlIndexEntidadeDescricao = "CREATE INDEX IF NOT EXISTS idx_tb_entidade_descricao ON tb_produto (ds_descricao_comercial);";
    //--- Modalide de Pagamento
    String sqlTabelaModalidadePagamento = "CREATE TABLE IF NOT EXISTS tb_modalidade_pagamento ( " +
            "id_modalidade_pagamento_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id_modalidade_pagamento INTEGER NOT NULL," +
            "ds_modalidade_pagamento VARCHAR(30) NOT NULL," +
            "in_ativo CHARACTER(1) DEFAULT 'S' NOT NULL, " +
            "id_empresa_local INTEGER NOT NULL, " +
            "in_modalidade_avista VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "in_faturado VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "vl_juros REAL DEFAULT 0 NOT NULL " +
            " " +
            ");";
    //--- Indices para o ModalidadePagamento
    private String sqlIndexModalidadePagamentoEmpresaLocal = "CREATE INDEX IF NOT EXISTS idx_tb_modalidade_pagamento_empresa_local ON tb_modalidade_pagamento (id_empresa_local);";
    /**
     * Indexes for tb_modalidade_pagamento by company and by the in_ativo flag; vl_juros defaults
     * to 0 for rows inserted without it.
     */
    private String sqlIndexModalidadePagamentoAtivo = "CREATE INDEX IF NOT EXISTS idx_tb_modalidade_pagamento_ativo ON tb_modalidade_pagamento (in_ativo);";
    //--- Endereço
    String sqlTabelaEndereco = "CREATE TABLE IF NOT EXISTS tb_endereco ( " +
            "id_endereco_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id_endereco INTEGER," +
            "id_entidade_local INTEGER NOT NULL," +
            "ds_endereco VARCHAR(80) NOT NULL," +
            "ds_complemento VARCHAR(80)," +
            "ds_bairro VARCHAR(80) NOT NULL," +
            "nr_telefone VARCHAR(20)," +
            "nr_fax VARCHAR(20)," +
            "nr_cep VARCHAR(10)," +
            "ds_descricao VARCHAR(80) NOT NULL," +
            "cd_ibge VARCHAR(7) NOT NULL," +
            "in_sincronizado CHARACTER(1) DEFAULT 'S' NOT NULL," +
            "in_ativo CHARACTER(1) DEFAULT 'S' NOT NULL, " +
            "id_tipo_endereco INTEGER, " +
            "id_rota_local INTEGER " +
            ");";
    /**
     * tb_endereco links to tb_entidade through the NOT NULL id_entidade_local, and this index
     * serves loading all addresses of one customer. id_tipo_endereco and id_rota_local are
     * nullable, so an address may have neither.
     */
    private String sqlIndexEnderecoEntidadeLocal = "CREATE INDEX IF NOT EXISTS idx_tb_endereco_entidade ON tb_endereco (id_entidade_local);";
    /**
     * Index on the nullable id_endereco, for lookups by that id rather than the local key.
     */
    private String sqlIndexEndereco = "CREATE INDEX IF NOT EXISTS idx_tb_endereco ON tb_endereco (id_endereco);";
    /**
     * Index on tb_endereco's in_ativo flag.
     */
    private String sqlIndexEnderecoAtivo = "CREATE INDEX IF NOT EXISTS idx_tb_endereco_ativo ON tb_endereco (in_ativo);";
    /**
     * Index on in_sincronizado, which defaults to 'S'. It serves queries that pick out the
     * addresses whose flag has been set to another value.
     */
    private String sqlIndexEnderecoSincronizado = "CREATE INDEX IF NOT EXISTS idx_tb_endereco_sincronizado ON tb_endereco (in_sincronizado);";
    //---Municipio
    String sqlTabelaMunicipio = "CREATE TABLE IF NOT EXISTS tb_municipio ( " +
            "cd_ibge VARCHAR(7)PRIMARY KEY NOT NULL," +
            "ds_municipio VARCHAR(80) NOT NULL," +
            "cd_uf CHARACTER(2) NOT NULL," +
            "ds_uf VARCHAR(200)," +
            "in_ativo CHARACTER(1) DEFAULT 'S' NOT NULL " +
            ");";
    /**
     * tb_municipio uses the text cd_ibge as its primary key. Because that key is not an INTEGER,
     * it is not the rowid, and the explicit NOT NULL is what keeps nulls out of it. This index
     * serves listing the municipalities of one cd_uf.
     */
    private String sqlIndexEstado = "CREATE INDEX IF NOT EXISTS idx_tb_municipio_estado ON tb_municipio (cd_uf);";
    /**
     * Index on tb_municipio's in_ativo flag.
     */
    private String sqlIndexMunicipioAtivo = "CREATE INDEX IF NOT EXISTS idx_tb_municipio_ativo ON tb_municipio (in_ativo);";
    //--- Pedidos
    String sqlTabelaPedido = "CREATE TABLE IF NOT EXISTS tb_pedido(" +
            "id_pedido INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_endereco_local INTEGER NOT NULL, " +
            "nr_pedido_sistema INTEGER," +
            "nr_pedido_complementar_sistema INTEGER DEFAULT 0 NOT NULL," +
            "dt_registro DATATIME DEFAULT (datetime('now','localtime')) NOT NULL," +
            "id_entidade_local INTEGER NOT NULL," +
            "in_status VARCHAR(20) DEFAULT 'ABERTO' NOT NULL," +
            "in_sincronizado VARCHAR(1) DEFAULT 'N' NOT NULL," +
            "id_empresa_local INTEGER NOT NULL, " +
            "latitude DOUBLE, " +
            "longitude DOUBLE," +
            "precisao FLOAT, " +
            "dispositivo text, " +
            "random text NOT NULL, " +
            "in_tipo_venda VARCHAR(1) DEFAULT 'V', " +
            "ds_observacao text, " +
            "dt_sincronizado DATATIME, " +
            "in_status_externo VARCHAR(20), " +
            "ds_situacao_pedido_externo TEXT, " +
            "dt_previsao_entrega DATE, " +
            "vl_icms_subst REAL DEFAULT 0 NOT NULL, " +
            "vl_peso REAL DEFAULT 0 NOT NULL, " +
            "ds_email TEXT, " +
            "ds_observacao_interna TEXT, " +
            "qtde_inservivel REAL DEFAULT 0 NOT NULL, " +
            "vl_kg_inservivel_negociado REAL DEFAULT 0 NOT NULL " +
            ");";
    /**
     * In tb_pedido, dt_registro defaults to SQLite's datetime('now','localtime'), which is the
     * device's local time as text at insert. random is NOT NULL with no default, so every insert
     * must supply it. in_status starts as 'ABERTO' and in_sincronizado starts as 'N'.
     */
    private String sqlIndexPedidoEmpresaLocal = "CREATE INDEX IF NOT EXISTS idx_tb_pedido_empresa_local ON tb_pedido (id_empresa_local);";
    /**
     * Serves listing the orders of one customer row.
     */
    private String sqlIndexPedidoEntidadeLocal = "CREATE INDEX IF NOT EXISTS idx_tb_pedido_entidade_local ON tb_pedido (id_entidade_local);";
    /**
     * Index on in_status alone, for filters on status where the sync flag is not part of the
     * query.
     */
    private String sqlIndexPedidoStatus = "CREATE INDEX IF NOT EXISTS idx_tb_pedido_entidade_status ON tb_pedido (in_status);";
    /**
     * Composite index for the common pair filter of status plus sync flag, for example open orders
     * still marked 'N'.
     */
    private String sqlIndexPedidoStatusSincronizacao = "CREATE INDEX IF NOT EXISTS idx_tb_pedido_entidade_status_sincronizacao ON tb_pedido (in_status, in_sincronizado);";
    /**
     * Index on the nullable in_status_externo column.
     */
    private String sqlIndexPedidoStatusExterno = "CREATE INDEX IF NOT EXISTS idx_tb_pedido_status_externo ON tb_pedido (in_status_externo);";
    //--- Pedidos Produto
    String sqlTabelaPedidoProduto = "CREATE TABLE IF NOT EXISTS tb_pedido_produto(" +
            "id_pedido_produto INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id_pedido INTEGER NOT NULL," +
            "id_produto_local INTEGER NOT NULL," +
            "qtde DOUBLE DEFAULT 0 NOT NULL," +
            "unidade VARCHAR(6) NOT NULL," +
            "vl_unidade DOUBLE DEFAULT 0 NOT NULL," +
            "vl_desconto DOUBLE DEFAULT 0 NOT NULL," +
            "vl_unidade_original DOUBLE DEFAULT 0 NOT NULL, " +
            "qtde_pedido_complementar DOUBLE DEFAULT 0 NOT NULL, " +
            "in_tabela_preco CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "id_promocao INTEGER DEFAULT 0 NOT NULL, " +
            "vl_original_produto REAL DEFAULT 0 NOT NULL, " +
            "vl_icms_subst REAL DEFAULT 0 NOT NULL, " +
            "vl_peso_bruto REAL DEFAULT 0 NOT NULL, " +
            "vl_ipi REAL DEFAULT 0 NOT NULL " +
            ", vl_acrescimo_adicional numeric(21,10) DEFAULT 0 NOT NULL" +
            ");";
    /**
     * Items in tb_pedido_produto point to their order through id_pedido, and this index serves
     * loading every item of one order. vl_acrescimo_adicional is declared numeric(21,10), which
     * gives NUMERIC affinity; SQLite does not enforce that precision or scale.
     */
    private String sqlIndexPedidoProduto = "CREATE INDEX IF NOT EXISTS idx_tb_pedido_produto_pedido ON tb_pedido_produto (id_pedido);";
    /**
     * Payment lines of an order. An order may hold several rows here, each with its own payment
     * type, interest and value.
     */
    String sqlTabelaPedidoModalidadePagamento = "CREATE TABLE IF NOT EXISTS tb_pedido_modalidade_pagamento (" +
            "id_pedido_modalidade_pagamento INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_pedido INTEGER NOT NULL, " +
            "id_modalidade_pagamento_local INTEGER NOT NULL, " +
            "vl_juros REAL DEFAULT 0 NOT NULL, " +
            "vl_valor REAL DEFAULT 0 NOT NULL " +
            ");";
    /**
     * Serves loading the payment lines of one order by id_pedido.
     */
    private String sqlIndexPedidoModalidadePagamento = "CREATE INDEX IF NOT EXISTS idx_tb_pedido_modalidade_pagamento ON tb_pedido_modalidade_pagamento (id_pedido);";
    /**
     * dt_ultimo_acesso defaults to local time at insert. Keeping it current on later logins
     * requires an explicit update, because the default applies only when a row is created.
     */
    String sqlTabelaFuncionario = "CREATE TABLE IF NOT EXISTS tb_funcionario " +
            "(id_funcionario_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "nm_funcionario VARCHAR(80), " +
            "dt_ultimo_acesso DATATIME DEFAULT (datetime('now','localtime')) NOT NULL, " +
            "ds_login TEXT NOT NULL, " +
            "ds_senha TEXT NOT NULL " +
            ");";
    /**
     * Serves finding an employee row by ds_login. The index is not unique, so two rows may share a
     * login.
     */
    private String sqlIndexFuncionarioLogin = "CREATE INDEX IF NOT EXISTS idx_tb_funcionario_login ON tb_funcionario (ds_login);";
    /**
     * tb_empresa holds per-company settings, mostly 'S'/'N' flags and numeric limits with
     * defaults. Any column added here must also be added by a new upgrade step, and any column
     * added by an upgrade step must also be here, or fresh and upgraded installs will differ.
     */
    String sqlTabelaEmpresa = "CREATE TABLE IF NOT EXISTS tb_empresa " +
            "(id_empresa_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_sistema_protheus INTEGER NOT NULL, " +
            "id_empresa INTEGER, " +
            "nr_cnpj VARCHAR(18), " +
            "nm_empresa VARCHAR(80), " +
            "ds_sistema_protheus VARCHAR(80), " +
            "id_funcionario_local INTEGER NOT NULL, " +
            "id_funcionario INTEGER, " +
            "id_vendedor INTEGER, " +
            "ds_link TEXT, " +
            "dt_ultima_sincronizacao DATATIME DEFAULT (datetime('now','localtime')) NOT NULL, " +
            "dt_ultima_sincronizacao_dados DATATIME DEFAULT (datetime('now','localtime')) NOT NULL, " +
            "in_ativo CHARACTER(1) DEFAULT 'S' NOT NULL, " +
            "qtde_casas_decimais_qtde INTEGER DEFAULT 2, " +
            "in_tipo_venda_funcionario character(1) NOT NULL DEFAULT 'V', " +
            "in_exibe_estoque_produto  character(1) NOT NULL DEFAULT 'N', " +
            "vl_acrescimo_max_produto DOUBLE DEFAULT 0 NOT NULL, " +
            "cd_uf VARCHAR(2) DEFAULT '', " +
            "cd_ibge VARCHAR(7) DEFAULT '', " +
            "in_restricao_credito VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "in_permite_fazer_pedido_restricao VARCHAR(1) DEFAULT 'S' NOT NULL, " +
            "in_atualizacao_geral_obrigatoria VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "vl_desconto_max_funcionario DOUBLE DEFAULT 0 NOT NULL, " +
            "in_limite_mensal_desconto_vendedor VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "vl_limite_desconto_mensal REAL DEFAULT 0 NOT NULL, " +
            "id_mobile_entidade INTEGER DEFAULT 0 NOT NULL, " +
            "vl_minimo_venda_faturada REAL DEFAULT 0 NOT NULL, " +
            "qtde_casas_decimais_valor INTEGER DEFAULT 2, " +
            "in_transforma_pedido_automatico VARCHAR(1) DEFAULT 'N' NOT NULL, " +
            "in_funcionario_logado VARCHAR(1) DEFAULT 'N' NOT NULL," +
            "in_considerar_icmsst_financeiro_pedido CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "vl_aliquota_interna REAL DEFAULT 0 NOT NULL, " +
            "in_envio_pedido_automatico CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "in_exibe_peso_produto CHARACTER(1) DEFAULT 'N' NOT NULL," +
            "in_exibe_observacao_interna_pedido CHARACTER(1) DEFAULT 'N' NOT NULL," +
            "in_enviar_email_sincronizar_pedido CHARACTER(1) DEFAULT 'N' NOT NULL," +
            "in_envio_pedido_automatico_funcionario CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "in_carga_produto_apenas_estoque CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "in_exibe_desconto_maximo CHARACTER(1) DEFAULT 'S' NOT NULL, " +
            "in_inservivel_ativo CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "vl_kg_inservivel REAL DEFAULT 0 NOT NULL, " +
            "vl_desconto_max_inservivel_funcionario REAL DEFAULT 0 NOT NULL, " +
            "in_considerar_ipi_base_calculo_icms CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "in_considerar_ipi_base_calculo_icms_st CHARACTER(1) DEFAULT 'N' NOT NULL, " +
            "in_exibir_ipi_venda CHARACTER(1) DEFAULT 'N' NOT NULL " +
            ");";
    // Indices para empresa
    private String sqlIndexEmpresaAtivo = "CREATE INDEX IF NOT EXISTS idx_tb_empresa_ativo ON tb_empresa (in_ativo);";
    /**
     * Composite index pairing the system id column of tb_empresa with id_funcionario_local. It
     * serves finding one employee's company row within a system.
     */
    private String sqlIndexEmpresaProtheusFuncionario = "CREATE INDEX IF NOT EXISTS idx_tb_empresa_protheus_funcionario ON tb_empresa (id_sistema_protheus, id_funcionario_local);";
    // Tabela tb_tabela_forma_pagamento
    String sqlTabelaFormaPagamento = "CREATE TABLE IF NOT EXISTS tb_tabela_forma_pagamento ( " +
            "id_tabela_forma_pagamento_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id_tabela_forma_pagamento INTEGER NOT NULL," +
            "id_empresa_local INTEGER NOT NULL " +
            ");";
    /**
     * tb_tabela_forma_pagamento maps an id_tabela_forma_pagamento to a local AUTOINCREMENT key per
     * company. The two join tables below refer to it through id_tabela_forma_pagamento_local.
     */
    private String sqlIndexTabelaFormaPagamento = "CREATE INDEX IF NOT EXISTS idx_tb_forma_pagamento ON tb_tabela_forma_pagamento (id_tabela_forma_pagamento);";
    /**
     * Index on the company column of tb_tabela_forma_pagamento.
     */
    private String sqlIndexTabelaFormaPagamentoEmpresa = "CREATE INDEX IF NOT EXISTS idx_tb_forma_pagamento_empresa ON tb_tabela_forma_pagamento (id_empresa_local);";
    // Tabela tb_tabela_forma_pagamento_entidade
    String sqlTabelaFormaPagamentoEntidade = "CREATE TABLE IF NOT EXISTS tb_tabela_forma_pagamento_entidade ( " +
            "id_tabela_forma_pagamento_local INTEGER NOT NULL," +
            "id_entidade_local INTEGER NOT NULL " +
            ");";
    /**
     * Join table between payment tables and customers. It has no primary key or unique constraint,
     * so repeated pairs are possible. There is one index per side, so lookups can start from
     * either end.
     */
    private String sqlIndexTabelaFormaPagamentoEntidade = "CREATE INDEX IF NOT EXISTS idx_tb_forma_pagamento_entidade ON tb_tabela_forma_pagamento_entidade (id_tabela_forma_pagamento_local);";
    /**
     * Index on the customer side of the same join table.
     */
    private String sqlIndexTabelaFormaPagamentoEntidadeEntidade = "CREATE INDEX IF NOT EXISTS idx_tb_forma_pagamento_entidade_entidade ON tb_tabela_forma_pagamento_entidade (id_entidade_local);";
    // Tabela tb_tabela_forma_pagamento_modalidade_pagamento
    String sqlTabelaFormaPagamentoModalidadePagamento = "CREATE TABLE IF NOT EXISTS tb_tabela_forma_pagamento_modalidade_pagamento ( " +
            "id_tabela_forma_pagamento_local INTEGER NOT NULL," +
            "id_modalidade_pagamento_local INTEGER NOT NULL " +
            ");";
    /**
     * Join table between payment tables and payment types. As with the customer join table, it has
     * no key and is indexed on both columns.
     */
    private String sqlIndexTabelaFormaPagamentoModalidadePagamento = "CREATE INDEX IF NOT EXISTS idx_tb_forma_pagamento_modalidade_pagamento ON tb_tabela_forma_pagamento_modalidade_pagamento (id_tabela_forma_pagamento_local);";
    /**
     * Index on the payment-type side of this join table.
     */
    private String sqlIndexTabelaFormaPagamentoModalidadePagamentoModalidade = "CREATE INDEX IF NOT EXISTS idx_tb_forma_pagamento_modalidade_pagamento_modalidade ON tb_tabela_forma_pagamento_modalidade_pagamento (id_modalidade_pagamento_local);";
    // Tabela percentual preço
    String sqlPercentualPreco = "CREATE TABLE IF NOT EXISTS tb_percentual_preco ( " +
            "id_percentual_preco_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id_percentual_preco INTEGER NOT NULL, " +
            "id_empresa_local INTEGER NOT NULL, " +
            "in_tipo_percentual VARCHAR(1) NOT NULL, " +
            "dt_inicio DATE, " +
            "dt_fim DATE " +
            ");";
    /**
     * tb_percentual_preco holds price rules per company with a type flag and an optional date
     * range. dt_inicio and dt_fim may both be null.
     */
    private String sqlIndexPercentualPreco = "CREATE INDEX IF NOT EXISTS idx_tb_percentual_preco ON tb_percentual_preco (id_percentual_preco);";
    /**
     * Index on the company column of tb_percentual_preco.
     */
    private String sqlIndexPercentualPrecoEmpresa = "CREATE INDEX IF NOT EXISTS idx_tb_percentual_preco_empresa ON tb_percentual_preco (id_empresa_local);";
    // Tabela percentual preço Entidade
    String sqlPercentualPrecoEntidade = "CREATE TABLE IF NOT EXISTS tb_percentual_preco_entidade ( " +
            "id_percentual_preco_local INTEGER NOT NULL," +
            "id_entidade_local INTEGER NOT NULL " +
            ");";
    /**
     * Links price rules to customers. It has no key, so the same pair may be stored more than
     * once, and it is indexed on both sides.
     */
    private String sqlIndexPercentualPrecoEntidade = "CREATE INDEX IF NOT EXISTS idx_tb_percentual_preco_entidade ON tb_percentual_preco_entidade (id_percentual_preco_local);";
    /**
     * Index on the customer side of the price-rule link table.
     */
    private String sqlIndexPercentualPrecoEntidadeEntidade = "CREATE INDEX IF NOT EXISTS idx_tb_percentual_preco_entidade_entidade ON tb_percentual_preco_entidade (id_entidade_local);";
    // Tabela percentual preço produto
    String sqlPercentualPrecoProduto = "CREATE TABLE IF NOT EXISTS tb_percentual_preco_produto ( " +
            "id_percentual_preco_local INTEGER NOT NULL," +
            "id_produto_local INTEGER NOT NULL, " +
            "vl_percentual_preco DOUBLE DEFAULT 0 NOT NULL, " +
            "vl_percentual_preco_atacado DOUBLE DEFAULT 0 NOT NULL, " +
            "vl_preco_fixo DOUBLE DEFAULT 0 NOT NULL, " +
            "vl_preco_fixo_atacado DOUBLE DEFAULT 0 NOT NULL " +
            ");";
    /**
     * Per-product values of a price rule. The two fixed-price columns were added at upgrade step
     * 41 and default to 0, as the percentage columns do.
     */
    private String sqlIndexPercentualPrecoProduto = "CREATE INDEX IF NOT EXISTS idx_tb_percentual_preco_produto ON tb_percentual_preco_produto (id_percentual_preco_local);";
    /**
     * Index on the product side of tb_percentual_preco_produto.
     */
    private String sqlIndexPercentualPrecoProdutoProduto = "CREATE INDEX IF NOT EXISTS idx_tb_percentual_preco_produto_produto ON tb_percentual_preco_produto (id_produto_local);";
    // Tabela tb_meta_vendedor
    String sqlTabelaMetaVendedor = "CREATE TABLE IF NOT EXISTS tb_meta_vendedor ( " +
            "id_meta_vendedor INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_empresa_local INTEGER NOT NULL, " +
            "nr_mes INTEGER NOT NULL, " +
            "nr_ano INTEGER NOT NULL, " +
            "vl_meta REAL DEFAULT 0 NOT NULL," +
            "vl_apurado REAL DEFAULT 0 NOT NULL," +
            "vl_desconto REAL DEFAULT 0 NOT NULL," +
            "vl_limite_desconto_mensal REAL DEFAULT 0 NOT NULL," +
            "dt_sincronizacao DATATIME DEFAULT (datetime('now','localtime')) NOT NULL" +
            ");";
    /**
     * tb_meta_vendedor stores one goal row per month and year per company. Nothing enforces one
     * row per month, so readers must pick among duplicates if any exist. This index serves
     * filtering by company.
     */
    private String sqlIndexMetaVendedor = "CREATE INDEX IF NOT EXISTS idx_tb_meta_vendedor ON tb_meta_vendedor (id_empresa_local);";
    // Tabela rota
    String sqlTabelaRota = "CREATE TABLE IF NOT EXISTS tb_rota ( " +
            "id_rota_local INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_empresa_local INTEGER NOT NULL, " +
            "id_rota INTEGER NOT NULL, " +
            "ds_rota VARCHAR(80) NOT NULL, " +
            "ds_observacao TEXT, " +
            "in_ativo VARCHAR(1) DEFAULT 'S' NOT NULL" +
            ");";
    /**
     * Index on tb_rota's id_rota. tb_endereco.id_rota_local points to this table's local key.
     */
    private String sqlIndexRota = "CREATE INDEX IF NOT EXISTS idx_tb_rota ON tb_rota (id_rota);";
    /**
     * Index on the company column of tb_rota.
     */
    private String sqlIndexRotaEmpresa = "CREATE INDEX IF NOT EXISTS idx_tb_rota_empresa ON tb_rota (id_empresa_local);";
    /**
     * Error log table with no key and no index. Every column except dt_registro must be supplied
     * on insert, and dt_registro defaults to local time.
     */
    String sqlTabelaLogErro = "CREATE TABLE IF NOT EXISTS tb_log_erro(" +
            "dados_dispositivo text NOT NULL, " +
            "dados_funcionario text NOT NULL, " +
            "assunto text NOT NULL, " +
            "excecao text NOT NULL, " +
            "dt_registro DATATIME DEFAULT (datetime('now','localtime')) NOT NULL " +
            ");";

    //----- Tabelas Pedido Vendedor ----//

    //Pedidos Vendedor
    String sqlTabelaPedidoVendedor = "CREATE TABLE IF NOT EXISTS tb_pedidos_vendedor(" +
            "id_pedido_vendedor INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_pedido INTEGER NOT NULL, " +
            "nr_pedido INTEGER NOT NULL, " +
            "dt_registro TEXT NOT NULL, " +
            "dt_entrega TEXT NOT NULL, " +
            "in_status TEXT NOT NULL, " +
            "nm_entidade TEXT NOT NULL, " +
            "id_entidade_cliente INTEGER NOT NULL, " +
            "in_pagamento TEXT NOT NULL, " +
            "in_tipo TEXT NOT NULL, " +
            "vl_lancamento DEFAULT 0 NOT NULL, " +
            "total DEFAULT 0 NOT NULL, " +
            "vl_ipi DEFAULT 0 NOT NULL " +
            ");";

    /**
     * Holds the items of the seller's orders, with every column NOT NULL and no defaults, so
     * inserts must fill them all. It has no index; lookups by id_pedido_produto scan the table.
     */
    String sqlTabelaProdutosPedidoVendedor = "CREATE TABLE IF NOT EXISTS tb_produto_pedido_vendedor(" +
            "id_produto_pedido_vendedor INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_pedido_produto INTEGER NOT NULL, " +
            "vl_desconto REAL NOT NULL, " +
            "cd_fornecedor TEXT NOT NULL, " +
            "id_produto INTEGER NOT NULL, " +
            "ds_descricao_comercial TEXT NOT NULL, " +
            "qtde_pedido INTEGER NOT NULL, " +
            "vl_unidade REAL NOT NULL, " +
            "qtde_entregue INTEGER NOT NULL, " +
            "unidade TEXT NOT NULL, " +
            "in_status TEXT NOT NULL, " +
            "id_empresa INTEGER NOT NULL " +
            ");";

    /**
     * Customer contact rows for the seller's orders, with all fields required.
     */
    String sqlTabelaClientePedidoVendedor = "CREATE TABLE IF NOT EXISTS tb_cliente_pedido_vendedor(" +
            "id_cliente_pedido_vendedor INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "nm_entidade TEXT NOT NULL, " +
            "nr_telefone TEXT NOT NULL, " +
            "nr_cpf_cnpj TEXT NOT NULL " +
            ");";

    /**
     * Delivery rows for the seller's orders. Dates are kept as TEXT, so ordering by dt_entrega is
     * a plain string comparison.
     */
    String sqlTabelaEntregaPedidoVendedor = "CREATE TABLE IF NOT EXISTS tb_entrega_pedido_vendedor(" +
            "id_entrega_pedido_vendedor INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "id_produto INTEGER NOT NULL, " +
            "cd_fornecedor TEXT NOT NULL, " +
            "cd_barras TEXT NOT NULL, " +
            "ds_descricao_comercial TEXT NOT NULL, " +
            "unidade TEXT NOT NULL, " +
            "qtde REAL NOT NULL, " +
            "tp_entrega TEXT NOT NULL, " +
            "dt_entrega TEXT NOT NULL " +
            ");";

    /**
     * Payment installments for the seller's orders. in_pago is TEXT and the bank fields are
     * required, so an insert must supply a value even for payment types that have no such data.
     */
    String sqlTabelaPagamentoPedidoVendedor = "CREATE TABLE IF NOT EXISTS tb_pagamento_pedido_vendedor(" +
            "id_pagamento_pedido_vendedor INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "dt_vencimento TEXT NOT NULL, " +
            "vl_parcela FLOAT NOT NULL, " +
            "nr_banco TEXT NOT NULL, " +
            "nr_agencia TEXT NOT NULL, " +
            "nr_conta TEXT NOT NULL, " +
            "nr_cheque TEXT NOT NULL, " +
            "nr_cod_barras TEXT NOT NULL, " +
            "id_modalidade_pagamento INTEGER NOT NULL, " +
            "in_pago TEXT NOT NULL, " +
            "ds_modalidade_pagamento TEXT NOT NULL" +
            ");";

    //-----------------------------//

    public BaseDados(Context context) {
        // Passes the file name and the version to the framework with no cursor factory. Calling
        // this constructor directly creates a separate helper and bypasses the shared instance
        // from getInstancia.
        super(context, NOME_DB, null, VERSAO_DB);


    }

    /**
     * Synchronized so that two threads calling at once cannot each build a helper. Only the first
     * call's context is used, and later calls ignore their argument.
     */
    public static synchronized BaseDados getInstancia(Context context) {
        if (INSTANCIA_CONEXAO == null) {
            INSTANCIA_CONEXAO = new BaseDados(context);
        }
        return INSTANCIA_CONEXAO;
    }

    /**
     * Runs once, when the file has no schema yet, and receives the database inside the framework's
     * transaction. If any statement throws, nothing is kept and the next open tries onCreate
     * again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //criar tabelas
        db.execSQL(sqlTabelaFuncionario);
        // Table creation order among tables does not matter, because no statement declares a
        // foreign key.
        db.execSQL(sqlTabelaEmpresa);
        db.execSQL(sqlTabelaProduto);
        db.execSQL(sqlTabelaEntidade);
        db.execSQL(sqlTabelaModalidadePagamento);
        db.execSQL(sqlTabelaEndereco);
        db.execSQL(sqlTabelaMunicipio);
        db.execSQL(sqlTabelaPedido);
        db.execSQL(sqlTabelaPedidoProduto);
        db.execSQL(sqlTabelaPedidoModalidadePagamento);
        db.execSQL(sqlTabelaEntidadeFinanceiroAberto);
        db.execSQL(sqlTabelaHistoricoVendasProdutos);
        db.execSQL(sqlTabelaTipoEndereco);
        db.execSQL(sqlTabelaLogErro);
        db.execSQL(sqlTabelaProdutoEstoqueEmpresa);
        // The five seller-order tables are created here for fresh installs. Upgrade step 43 runs
        // the same strings for older installs.
        db.execSQL(sqlTabelaPedidoVendedor);
        db.execSQL(sqlTabelaProdutosPedidoVendedor);
        db.execSQL(sqlTabelaClientePedidoVendedor);
        db.execSQL(sqlTabelaEntregaPedidoVendedor);
        db.execSQL(sqlTabelaPagamentoPedidoVendedor);
        //indices
        db.execSQL(sqlIndexEstado);
        db.execSQL(sqlIndexProdutoEmpresaLocal);
        db.execSQL(sqlIndexModalidadePagamentoEmpresaLocal);
        db.execSQL(sqlIndexPedidoEmpresaLocal);
        db.execSQL(sqlIndexPedidoProduto);
        db.execSQL(sqlIndexEntidadeEmpresaLocal);
        db.execSQL(sqlIndexEntidade);
        db.execSQL(sqlIndexEntidadeNome);
        db.execSQL(sqlIndexProduto);
        // Builds the description index on tb_produto, which was already created above.
        db.execSQL(sqlIndexEntidadeDescricao);
        db.execSQL(sqlIndexEnderecoEntidadeLocal);
        db.execSQL(sqlIndexEndereco);
        db.execSQL(sqlIndexPedidoEntidadeLocal);
        db.execSQL(sqlIndexEntidadeFinanceiroAberto);
        db.execSQL(sqlIndexEntidadeAtivo);
        db.execSQL(sqlIndexMunicipioAtivo);
        db.execSQL(sqlIndexProdutoAtivo);
        db.execSQL(sqlIndexModalidadePagamentoAtivo);
        db.execSQL(sqlIndexEnderecoAtivo);
        db.execSQL(sqlIndexTipoEnderecoAtivo);
        db.execSQL(sqlIndexHistoricoVendasProduto);
        db.execSQL(sqlIndexHistoricoVendasProdutoEntidadeProduto);
        db.execSQL(sqlIndexHistoricoVendasProdutoEntidade);
        db.execSQL(sqlIndexTipoEnderecoEmpresa);
        db.execSQL(sqlIndexEnderecoSincronizado);
        db.execSQL(sqlIndexPedidoStatus);
        db.execSQL(sqlIndexPedidoStatusSincronizacao);
        db.execSQL(sqlIndexPedidoModalidadePagamento);
        db.execSQL(sqlIndexFuncionarioLogin);
        db.execSQL(sqlIndexEmpresaAtivo);
        db.execSQL(sqlIndexEmpresaProtheusFuncionario);
        // The payment-table, price-rule, goal, route and lot tables are created in the middle of
        // the index list, each just before its own indexes, which keeps every index after its
        // table.
        db.execSQL(sqlTabelaFormaPagamento);
        db.execSQL(sqlIndexTabelaFormaPagamento);
        db.execSQL(sqlIndexTabelaFormaPagamentoEmpresa);
        db.execSQL(sqlTabelaFormaPagamentoEntidade);
        db.execSQL(sqlIndexTabelaFormaPagamentoEntidade);
        db.execSQL(sqlIndexTabelaFormaPagamentoEntidadeEntidade);
        db.execSQL(sqlTabelaFormaPagamentoModalidadePagamento);
        db.execSQL(sqlIndexTabelaFormaPagamentoModalidadePagamento);
        db.execSQL(sqlIndexTabelaFormaPagamentoModalidadePagamentoModalidade);
        db.execSQL(sqlPercentualPreco);
        db.execSQL(sqlIndexPercentualPreco);
        db.execSQL(sqlIndexPercentualPrecoEmpresa);
        db.execSQL(sqlPercentualPrecoEntidade);
        db.execSQL(sqlIndexPercentualPrecoEntidade);
        db.execSQL(sqlIndexPercentualPrecoEntidadeEntidade);
        db.execSQL(sqlPercentualPrecoProduto);
        db.execSQL(sqlIndexPercentualPrecoProduto);
        db.execSQL(sqlIndexPercentualPrecoProdutoProduto);
        db.execSQL(sqlTabelaMetaVendedor);
        db.execSQL(sqlIndexMetaVendedor);
        db.execSQL(sqlIndexPedidoStatusExterno);
        db.execSQL(sqlTabelaRota);
        db.execSQL(sqlIndexRota);
        db.execSQL(sqlIndexRotaEmpresa);
        db.execSQL(sqlIndexEntidadeFantasia);
        // The lot table and its index come near the end; tb_produto_estoque_empresa was created
        // earlier, so its index can also run last.
        db.execSQL(sqlTabelaProdutoLote);
        db.execSQL(sqlIndexProdutoLoteProdutoLocal);
        db.execSQL(sqlIndexProdutoEstoqueEmpresaProdutoLocal);
    }

    /**
     * Called instead of onCreate when the stored version is lower than VERSAO_DB, inside the same
     * kind of transaction. A failure rolls back every step, so the version stays old and the same
     * steps run again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run one version at a time from oldVersion + 1 up to newVersion. For example, an
        // install at 40 opening with 43 runs 41, 42 and 43 in order. If the versions are equal or
        // the old one is higher, the loop never runs.
        if (oldVersion < newVersion)
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                // The switch has no default, so a version with no case passes through without
                // changes, and the loop moves on.
                switch (i) {
                    // Sets in_atualizacao_geral_obrigatoria to 'S' on every tb_empresa row. The
                    // same update also runs at 30, 35 and 36, so a device jumping several versions
                    // repeats it, which is harmless because it writes the same value.
                    case 29:
                        db.execSQL("update tb_empresa set in_atualizacao_geral_obrigatoria = 'S'");
                        break;
                    case 30:
                        db.execSQL("update tb_empresa set in_atualizacao_geral_obrigatoria = 'S'");
                        break;
                    case 31: //Novo campo "in_envio_pedido_automatico" na tabela "tb_empresa"
                        // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is
                        // given; existing rows take the 'N'. Adding a column that already exists
                        // raises an error, which aborts the whole upgrade.
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_envio_pedido_automatico CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        break;
                    case 32: //Novo campo "in_exibe_peso_produto" na tabela "tb_empresa"
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_exibe_peso_produto CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        // Adds weight columns across three tables in one step. Each statement is
                        // separate, so all three must succeed for the step to be kept.
                        db.execSQL("ALTER TABLE tb_produto ADD COLUMN vl_peso_bruto REAL DEFAULT 0 NOT NULL;");
                        db.execSQL("ALTER TABLE tb_pedido_produto ADD COLUMN vl_peso_bruto REAL DEFAULT 0 NOT NULL;");
                        db.execSQL("ALTER TABLE tb_pedido ADD COLUMN vl_peso REAL DEFAULT 0 NOT NULL;");
                        break;
                    case 33: //Novos campos observação e email
                        // The two new tb_pedido columns are nullable TEXT with no default, so
                        // existing orders read them as null.
                        db.execSQL("ALTER TABLE tb_pedido ADD COLUMN ds_email TEXT;");
                        db.execSQL("ALTER TABLE tb_pedido ADD COLUMN ds_observacao_interna TEXT;");
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_exibe_observacao_interna_pedido CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_enviar_email_sincronizar_pedido CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        break;
                    case 34://Novo campo "in_envio_pedido_automatico_funcionario" na tabela "tb_empresa"
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_envio_pedido_automatico_funcionario CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        break;
                    case 35: //Novo campo "in_carga_produto_apenas_estoque" na empresa
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_carga_produto_apenas_estoque CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        // Adds the column first, then marks every company row with the same update
                        // as step 29.
                        db.execSQL("update tb_empresa set in_atualizacao_geral_obrigatoria = 'S'");
                        break;
                    case 36:
                        // The tb_entidade columns added here match the last two columns of
                        // sqlTabelaEntidade, including their defaults.
                        db.execSQL("ALTER TABLE tb_entidade ADD COLUMN tp_calculo_st TEXT DEFAULT 'REVENDA' NOT NULL;");
                        db.execSQL("ALTER TABLE tb_entidade ADD COLUMN in_cobrar_icmsst_venda TEXT DEFAULT 'N' NOT NULL;");
                        db.execSQL("update tb_empresa set in_atualizacao_geral_obrigatoria = 'S'");
                        break;
                    case 38:
                        // Step 37 has no case, so an upgrade passing through it goes straight on
                        // to this column.
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_exibe_desconto_maximo CHARACTER(1) DEFAULT 'S' NOT NULL;");
                        break;
                    //Incluindo alterações de tabelas para vendas do produto inservivel
                    case 39:
                        // Step 39 adds six tb_empresa columns, three tb_produto columns, two
                        // tb_pedido columns and one tb_pedido_produto column, all with defaults so
                        // existing rows stay valid under NOT NULL.
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_inservivel_ativo CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN vl_kg_inservivel REAL DEFAULT 0 NOT NULL;");
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN vl_desconto_max_inservivel_funcionario REAL DEFAULT 0 NOT NULL;");
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_considerar_ipi_base_calculo_icms CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_considerar_ipi_base_calculo_icms_st CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        db.execSQL("ALTER TABLE tb_empresa ADD COLUMN in_exibir_ipi_venda CHARACTER(1) DEFAULT 'N' NOT NULL;");

                        // Declared CHARACTER(1) here and VARCHAR(1) in sqlTabelaProduto. Both give
                        // TEXT affinity, so upgraded and fresh databases store values the same
                        // way.
                        db.execSQL("ALTER TABLE tb_produto ADD COLUMN in_produto_inservivel CHARACTER(1) DEFAULT 'N' NOT NULL;");
                        // The only nullable column in this step, so existing products read it as
                        // null rather than a default.
                        db.execSQL("ALTER TABLE tb_produto ADD COLUMN ds_descricao_detalhada TEXT;");
                        db.execSQL("ALTER TABLE tb_produto ADD COLUMN vl_aliquota_ipi REAL DEFAULT 0 NOT NULL;");

                        db.execSQL("ALTER TABLE tb_pedido ADD COLUMN qtde_inservivel REAL DEFAULT 0 NOT NULL;");
                        db.execSQL("ALTER TABLE tb_pedido ADD COLUMN vl_kg_inservivel_negociado REAL DEFAULT 0 NOT NULL;");

                        db.execSQL("ALTER TABLE tb_pedido_produto ADD COLUMN vl_ipi REAL DEFAULT 0 NOT NULL;");

                        break;
                    case 40:
                        // NUMERIC affinity from numeric(21,10) lets SQLite store integers or reals
                        // as it sees fit, and the declared precision has no effect.
                        db.execSQL("ALTER TABLE tb_pedido_produto ADD COLUMN vl_acrescimo_adicional numeric(21,10) DEFAULT 0 NOT NULL;");
                        break;
                    case 41:
                        // Matches the last two columns of sqlPercentualPrecoProduto; existing
                        // price rows get 0 for both.
                        db.execSQL("ALTER TABLE tb_percentual_preco_produto ADD COLUMN vl_preco_fixo DOUBLE DEFAULT 0 NOT NULL;");
                        db.execSQL("ALTER TABLE tb_percentual_preco_produto ADD COLUMN vl_preco_fixo_atacado DOUBLE DEFAULT 0 NOT NULL;");
                        break;
                    case 42:
                        // Adds four 'N'-defaulted flags to tb_produto, matching the columns of the
                        // same names in sqlTabelaProduto.
                        db.execSQL("ALTER TABLE tb_produto ADD COLUMN in_protocolo_icms_130_produto VARCHAR(1) DEFAULT 'N' NOT NULL;");
                        db.execSQL("ALTER TABLE tb_produto ADD COLUMN in_protocolo_icms_85_produto VARCHAR(1) DEFAULT 'N' NOT NULL;");
                        db.execSQL("ALTER TABLE tb_produto ADD COLUMN in_protocolo_icms_84_produto VARCHAR(1) DEFAULT 'N' NOT NULL;");
                        db.execSQL("ALTER TABLE tb_produto ADD COLUMN in_portaria_684_2011 VARCHAR(1) DEFAULT 'N' NOT NULL;");
                        break;
                    case 43:
                        //--- Pedidos Vendedor
                        db.execSQL(sqlTabelaPedidoVendedor);
                        db.execSQL(sqlTabelaProdutosPedidoVendedor);
                        db.execSQL(sqlTabelaClientePedidoVendedor);
                        db.execSQL(sqlTabelaEntregaPedidoVendedor);
                        db.execSQL(sqlTabelaPagamentoPedidoVendedor);
                        break;
                }
            }
    }
}
