// Stand-in for the company's back-office server: the answer to each request the app posts (integracao/*).
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the plain text of every reply (ServidorStub compresses it) from the tables in Dados, and
 * stores the clients and orders the app sends.
 */
@SuppressWarnings("unchecked")
class Respostas {

    static final String ERRO_LOGIN = "ERRO: Login/Senha inv\u00e1lidos";
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final Pattern LINK = Pattern.compile("/xprocess/(\\d+)/(\\w+)\\.jsp");

    /** Writes nulls, and whole doubles without ".0" (30000, not 30000.0); reads numbers as Double. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (valor, tipo, contexto) ->
                    new JsonPrimitive(new BigDecimal(numero(valor))))
            .create();

    private final Dados dados;
    /** The forms of REGISTRAR_ACESSO, in the order they came. */
    final List<Map<String, String>> acessosRegistrados = new ArrayList<>();

    Respostas(Dados dados) {
        this.dados = dados;
    }

    String responder(String caminho, Map<String, String> form) throws Exception {
        if ("/aplicacao/acesso_usuario_mobile.jsp".equals(caminho)) {
            // REGISTRAR_ACESSO differs from LOGIN only by its empty senha; its answer is ignored.
            if (!form.get("senha").isEmpty()) return login(form);
            acessosRegistrados.add(form);
            return "OK";
        }
        Matcher m = LINK.matcher(caminho);
        if (!m.matches()) return "ERRO: Endereco desconhecido: " + caminho;
        if ("receber_pedido_mobile".equals(m.group(2))) return receberPedido(form);

        Map<String, String> acesso = identificar(form, Integer.parseInt(m.group(1)));
        if (acesso == null) return form.get("login").isEmpty() ? "ERRO: Vendedor nao identificado." : ERRO_LOGIN;
        if ("receber_cliente_mobile".equals(m.group(2))) return receberCliente(form, acesso);
        if ("carga_mobile".equals(m.group(2))) return carga(form, acesso);
        return "ERRO: Endereco desconhecido: " + caminho;
    }

    void alterarSituacaoPedido(int nrPedido, String situacao) {
        Map<String, String> pedido = dados.achar("pedidos", "id_pedido", nrPedido);
        if (pedido == null) throw new IllegalArgumentException("Pedido " + nrPedido + " nao existe");
        pedido.put("in_status", situacao);
    }

    // ---------------------------------------------------------------- login and caller

    private Map<String, String> funcionario(Map<String, String> form) throws Exception {
        Map<String, String> funcionario = dados.achar("funcionarios", "ds_login", form.get("login").toLowerCase());
        return funcionario != null && md5(funcionario.get("ds_senha")).equals(form.get("senha")) ? funcionario : null;
    }

    private String login(Map<String, String> form) throws Exception {
        Map<String, String> funcionario = funcionario(form);
        if (funcionario == null) return ERRO_LOGIN;
        StringBuilder sb = new StringBuilder(funcionario.get("nm_funcionario")).append('\n');
        for (Map<String, String> acesso : dados.filtrar("acessos", "id_funcionario", funcionario.get("id_funcionario"))) {
            Map<String, String> empresa = dados.achar("empresas", "id_empresa", acesso.get("id_empresa"));
            linha(sb, empresa.get("id_sistema_protheus"), empresa.get("ds_sistema_protheus"), "/xprocess/" + empresa.get("id_empresa"), acesso.get("id_mobile_entidade"));
        }
        return sb.toString();
    }

    /** The caller's row in acessos: by the ids sent, or by login and senha on the first access (ids 0). */
    private Map<String, String> identificar(Map<String, String> form, int idEmpresaLink) throws Exception {
        int idEmpresa = Integer.parseInt(form.get("id_empresa"));
        if (idEmpresa == 0) idEmpresa = idEmpresaLink;
        if (Integer.parseInt(form.get("id_vendedor")) > 0) {
            return dados.achar("acessos", "id_empresa", idEmpresa, "id_vendedor", form.get("id_vendedor"));
        }
        Map<String, String> funcionario = form.get("login").isEmpty() ? null : funcionario(form);
        return funcionario == null ? null : dados.achar("acessos", "id_empresa", idEmpresa, "id_funcionario", funcionario.get("id_funcionario"));
    }

    // ---------------------------------------------------------------- loads (carga_mobile.jsp)

    private String carga(Map<String, String> form, Map<String, String> acesso) {
        String idEmpresa = acesso.get("id_empresa");
        String idVendedor = acesso.get("id_vendedor");
        Map<String, String> empresa = dados.achar("empresas", "id_empresa", idEmpresa);
        String tipo = form.get("tipo_carga");
        switch (tipo) {
            case "EMPRESA_FUNCIONARIO":
            case "LIMITE_DESCONTO":
                return linhaEmpresa(empresa, acesso);
            case "MUNICIPIO":
                return json(objetos("municipios", "cd_ibge", "cdIbge", "cd_uf", "cdUf", "ds_uf", "dsUf", "ds_municipio", "dsMunicipio"));
            case "TIPO_ENDERECO":
                return json(objetos("tipos_endereco", "id_tipo_endereco", "idTipoEndereco:i", "ds_tipo_endereco", "dsTipoEndereco"));
            case "ROTA_ENDERECO":
                return json(objetos("rotas", "id_rota", "idRota:i", "ds_rota", "dsRota", "ds_observacao", "dsObservacao"));
            case "FORMA_PAGAMENTO":
                return json(objetos("formas_pagamento", "id_modalidade_pagamento", "idModalidadePagamento:i", "ds_modalidade_pagamento", "dsModalidadePagamento",
                        "in_pago", "inPago", "in_faturado", "inFaturado", "vl_juros", "vlJuros:d"));
            case "META_VENDEDOR":
                return meta(empresa, idVendedor);
            case "LISTA_PRODUTOS":
                List<Object> idsProdutos = new ArrayList<>();
                for (Map<String, String> produto : produtosAtivos(empresa)) idsProdutos.add(Dados.inteiro(produto, "id_produto"));
                return json(idsProdutos);
            case "PRODUTOS":
            case "VALOR_ESTOQUE_PRODUTOS":
                // PRODUTOS asks for the ids in idProdutos; VALOR_ESTOQUE_PRODUTOS sends none and gets them all.
                List<String> solicitados = "PRODUTOS".equals(tipo) ? ids(form.get("idProdutos")) : null;
                List<Object> produtos = new ArrayList<>();
                for (Map<String, String> produto : produtosAtivos(empresa)) {
                    if (solicitados == null || solicitados.contains(produto.get("id_produto"))) produtos.add(produto(produto, acesso.get("in_tipo_venda")));
                }
                return json(produtos);
            case "LISTA_CLIENTE":
                List<Object> idsClientes = new ArrayList<>();
                for (Map<String, String> cliente : dados.filtrar("clientes", "id_empresa", idEmpresa, "id_vendedor", idVendedor, "in_ativo", "S")) {
                    idsClientes.add(Dados.inteiro(cliente, "id_entidade"));
                }
                return json(idsClientes);
            case "CLIENTE":
                List<Object> clientes = new ArrayList<>();
                for (String id : ids(form.get("idClientes"))) {
                    Map<String, String> cliente = dados.achar("clientes", "id_entidade", id, "id_empresa", idEmpresa, "in_ativo", "S");
                    if (cliente != null) clientes.add(cliente(cliente, true));
                }
                return json(clientes);
            case "CLIENTE_SALDO_RESTRICAO":
                Map<String, String> cliente = dados.achar("clientes", "id_entidade", form.get("idEntidade"), "id_empresa", idEmpresa);
                return json(cliente == null ? new LinkedHashMap<>() : cliente(cliente, false));
            case "ENTIDADE_FINANCEIRO_ABERTO":
                List<Object> titulos = new ArrayList<>();
                for (String id : ids(form.get("idClientes"))) {
                    for (Map<String, String> titulo : dados.filtrar("titulos", "id_entidade", id)) {
                        titulos.add(objeto(titulo, "id_entidade", "idEntidade:i", "documento", "documento", "ds_parcela", "dsParcela", "dt_vencimento", "dtVencimento",
                                "vl_parcela", "vlParcela:d", "vl_parcela_com_juros", "vlParcelaComJuros:d"));
                    }
                }
                return json(titulos);
            case "TABELA_FORMA_PAGAMENTO":
                return tabelasPagamento(ids(form.get("idClientes")));
            case "PERCENTUAL_PRECO":
                return tabelasPreco(ids(form.get("idClientes")));
            case "SITUACAO_PEDIDO":
                List<Object> situacoes = new ArrayList<>();
                for (String nr : ids(form.get("nrPedidosMobile"))) {
                    Map<String, String> pedido = dados.achar("pedidos", "id_pedido", nr, "id_empresa", idEmpresa);
                    if (pedido != null) situacoes.add(mapa("nrPedido", Dados.inteiro(pedido, "id_pedido"), "inStatus", pedido.get("in_status")));
                }
                return json(situacoes);
            case "PEDIDOS_VENDEDOR":
                return pedidosVendedor(form, idEmpresa, idVendedor);
            case "PRODUTOS_PEDIDOS_VENDEDOR":
            case "ENTREGA_PEDIDO_VENDEDOR":
            case "PAGAMENTO_PEDIDO_VENDEDOR":
                return detalhePedido(tipo, dados.achar("pedidos", "id_pedido", form.get("id_pedido"), "id_empresa", idEmpresa));
            case "CLIENTE_PEDIDOS_VENDEDOR":
                StringBuilder sb = new StringBuilder("nm_entidade\tnr_telefone\tnr_cpf_cnpj\n");
                Map<String, String> clientePedido = dados.achar("clientes", "id_entidade", form.get("idClientes"), "id_empresa", idEmpresa);
                if (clientePedido != null) linha(sb, clientePedido.get("nm_entidade"), clientePedido.get("nr_telefone"), clientePedido.get("nr_cpf_cnpj"));
                return sb.toString();
            case "HISTORICO_VENDAS":
                return historico(ids(form.get("idClientes")), ids(form.get("idProdutos")), idEmpresa);
            default:
                return "ERRO: Tipo de carga desconhecido: " + tipo;
        }
    }

    /** The type-1 line read by Carga.importarEmpresaFuncionario: 33 fields, field 18 the discount still allowed this month. */
    private String linhaEmpresa(Map<String, String> empresa, Map<String, String> acesso) {
        double restante = Math.max(0, Dados.numero(empresa, "vl_limite_desconto_mensal") - dados.descontoDoMes(empresa.get("id_empresa"), acesso.get("id_vendedor")));
        StringBuilder sb = new StringBuilder();
        linha(sb, "1", acesso.get("id_funcionario"), acesso.get("id_vendedor"), empresa.get("id_empresa"), empresa.get("nr_cnpj"), empresa.get("nm_empresa"),
                empresa.get("qtde_casas_decimais_qtde"), empresa.get("in_exibe_estoque_produto"), acesso.get("in_tipo_venda"), empresa.get("vl_acrescimo_max_produto"),
                empresa.get("cd_uf"), empresa.get("cd_ibge"), "0", "0", empresa.get("in_restricao_credito"), empresa.get("in_permite_fazer_pedido_restricao"),
                empresa.get("vl_desconto_max_funcionario"), empresa.get("in_limite_mensal_desconto_vendedor"), numero(Dados.arredondar(restante)),
                empresa.get("vl_minimo_venda_faturada"), empresa.get("qtde_casas_decimais_valor"), empresa.get("in_transforma_pedido_automatico"),
                empresa.get("in_considerar_icmsst_financeiro_pedido"), empresa.get("vl_aliquota_interna"), empresa.get("in_envio_pedido_automatico"),
                empresa.get("in_carga_produto_apenas_estoque"), empresa.get("in_exibe_desconto_maximo"), empresa.get("in_inservivel_ativo"),
                empresa.get("vl_kg_inservivel"), empresa.get("vl_desconto_max_inservivel_funcionario"), empresa.get("in_considerar_ipi_base_calculo_icms"),
                empresa.get("in_considerar_ipi_base_calculo_icms_st"), empresa.get("in_exibir_ipi_venda"));
        return sb.toString();
    }

    private String meta(Map<String, String> empresa, String idVendedor) {
        Map<String, String> meta = dados.achar("metas", "id_empresa", empresa.get("id_empresa"), "id_vendedor", idVendedor);
        if (meta == null) return "{}";
        return json(mapa("vlMeta", Dados.numero(meta, "vl_meta"), "vlApurado", dados.apuradoDoMes(empresa.get("id_empresa"), idVendedor),
                "vlLimiteDescontoMensal", Dados.numero(empresa, "vl_limite_desconto_mensal"), "vlDesconto", dados.descontoDoMes(empresa.get("id_empresa"), idVendedor),
                "mes", dados.hoje.getMonthValue(), "ano", dados.hoje.getYear()));
    }

    private List<Map<String, String>> produtosAtivos(Map<String, String> empresa) {
        List<Map<String, String>> lista = new ArrayList<>();
        for (Map<String, String> produto : dados.filtrar("produtos", "id_empresa", empresa.get("id_empresa"), "in_ativo", "S")) {
            if (!"S".equals(empresa.get("in_carga_produto_apenas_estoque")) || Dados.numero(produto, "qtd_estoque") > 0) lista.add(produto);
        }
        return lista;
    }

    private Map<String, Object> produto(Map<String, String> produto, String tipoVenda) {
        Map<String, Object> p = objeto(produto, "id_produto", "idProduto:i", "cd_barras", "cdBarras", "ds_descricao_comercial", "dsDescricaoComercial",
                "ds_unidade", "dsUnidadeVd", "qtd_estoque", "qtdEstoque:d", "vl_varejo", "vlVarejo:d", "vl_atacado", "vlAtacado:d",
                "vl_desconto_max", "vlDescontoMax:d", "id_promocao", "idPromocao:i", "vl_varejo_original", "vlVarejoOriginal:d",
                "vl_atacado_original", "vlAtacadoOriginal:d", "in_venda_fracionada", "inVendaFracionada", "in_controle_quantidade", "inControleQuantidade",
                "qtd_unidade_multiplo", "qtdUnidadeMultiplo:d", "cd_fornecedor", "cdFornecedor", "vl_peso_bruto", "vlPesoBruto:d",
                "vl_aliquota_ipi", "vlAliquotaIpi:d", "ds_descricao_comercial", "dsDescricaoDetalhada");
        p.put("inTipoVenda", tipoVenda);
        p.put("inPromocao", Dados.inteiro(produto, "id_promocao") > 0 ? "S" : "N");
        p.put("inProdutoInservivel", produto.get("in_produto_inservivel"));
        List<Object> lotes = new ArrayList<>();
        for (Map<String, String> lote : dados.filtrar("produto_lotes", "id_produto", produto.get("id_produto"))) {
            lotes.add(objeto(lote, "id_produto_estoque_empresa_lote", "idProdutoEstoqueEmpresaLote:i", "ds_lote", "dsLote", "qtd_estoque", "qtdEstoque:d",
                    "dt_vencimento", "dtVencimentoLote", "dt_fabricacao", "dtFabricacaoLote"));
        }
        p.put("dadosProdutoLotes", lotes);
        List<Object> filiais = new ArrayList<>();
        for (Map<String, String> filial : dados.filtrar("produto_filiais", "id_produto", produto.get("id_produto"))) {
            filiais.add(objeto(filial, "nm_empresa", "nmEmpresa", "qtd_estoque", "qtdEstoque:d"));
        }
        p.put("dadosProdutoEstoqueEmpresas", filiais);
        return p;
    }

    private Map<String, Object> cliente(Map<String, String> cliente, boolean comEnderecos) {
        Map<String, Object> c = objeto(cliente, "id_entidade", "idEntidade:i", "nr_cpf_cnpj", "nrCpfCnpj", "nm_entidade", "nmEntidade", "nm_fantasia", "nmFantasia",
                "nr_identidade", "nrIdentidade", "in_isento_insc_est", "inIsentoInscEst", "nr_inscricao_estadual", "nrInscricaoEstadual",
                "in_restricao_cliente", "inRestricaoCliente", "nr_telefone", "nrTelefone", "e_mail_responsavel", "eMailResponsavel",
                "in_lista_negra", "inListaNegra", "tp_preco_venda", "tpPrecoVenda", "in_isento_substituicao_tributaria", "inIsentoSubstituicaoTributaria",
                "tp_calculo_st", "tpCalculoSt", "in_ativo", "inAtivo");
        c.put("dtVencimentoLimiteCredito", "");
        c.put("vlSaldoCompra", dados.saldoCompra(cliente));
        c.put("qtdeDiasValidadeAtualizacaoMobile", 0);
        if (comEnderecos) {
            List<Object> enderecos = new ArrayList<>();
            for (Map<String, String> endereco : dados.filtrar("enderecos", "id_entidade", cliente.get("id_entidade"), "in_ativo", "S")) {
                enderecos.add(objeto(endereco, "id_endereco", "idEndereco:i", "id_entidade", "idEntidade:i", "ds_endereco", "dsEndereco",
                        "ds_complemento", "dsComplemento", "ds_bairro", "dsBairro", "nr_telefone", "nrTelefone", "nr_fax", "nrFax", "nr_cep", "nrCep",
                        "ds_descricao", "dsDescricao", "cd_ibge", "cdIbge", "id_tipo_endereco", "idTipoEndereco:i", "id_rota", "idRota:i"));
            }
            c.put("dadosEnderecos", enderecos);
        }
        return c;
    }

    private String tabelasPagamento(List<String> idsClientes) {
        List<Object> tabelas = new ArrayList<>();
        for (Map<String, String> tabela : dados.tabela("tabelas_pagamento")) {
            List<Object> entidades = solicitados(Dados.lista(tabela.get("id_entidades")), idsClientes);
            if (entidades.isEmpty()) continue;
            List<Object> modalidades = new ArrayList<>();
            for (String id : Dados.lista(tabela.get("id_modalidade_pagamentos"))) modalidades.add(Integer.parseInt(id));
            tabelas.add(mapa("idTabelaFormaPagamento", Dados.inteiro(tabela, "id_tabela_forma_pagamento"), "idEntidades", entidades, "idModalidadePagamentos", modalidades));
        }
        return json(tabelas);
    }

    private String tabelasPreco(List<String> idsClientes) {
        Map<String, Map<String, Object>> tabelas = new LinkedHashMap<>();
        for (Map<String, String> linha : dados.tabela("tabelas_preco")) {
            List<Object> entidades = solicitados(Dados.lista(linha.get("id_entidades")), idsClientes);
            if (entidades.isEmpty()) continue;
            Map<String, Object> tabela = tabelas.get(linha.get("id_percentual_preco"));
            if (tabela == null) {
                tabela = objeto(linha, "id_percentual_preco", "idPercentualPreco:i", "in_tp_percentual", "inTpPercentual", "dt_inicio", "dtInicio", "dt_fim", "dtFim");
                tabela.put("idEntidades", entidades);
                tabela.put("dadosTabelaPrecoProdutos", new ArrayList<Object>());
                tabelas.put(linha.get("id_percentual_preco"), tabela);
            }
            ((List<Object>) tabela.get("dadosTabelaPrecoProdutos")).add(objeto(linha, "id_produto", "idProduto:i", "vl_percentual_preco", "vlPercentualPreco:d",
                    "vl_percentual_preco_atacado", "vlPercentualPrecoAtacado:d", "vl_preco_fixo", "vlPrecoFixo:d", "vl_preco_fixo_atacado", "vlPrecoFixoAtacado:d"));
        }
        return json(new ArrayList<>(tabelas.values()));
    }

    /** The ids of the table's clients that were asked for. */
    private static List<Object> solicitados(List<String> daTabela, List<String> pedidosPeloApp) {
        List<Object> lista = new ArrayList<>();
        for (String id : daTabela) if (pedidosPeloApp.contains(id)) lista.add(Integer.parseInt(id));
        return lista;
    }

    private String historico(List<String> idsClientes, List<String> idsProdutos, String idEmpresa) {
        List<Object> vendas = new ArrayList<>();
        for (Map<String, String> venda : dados.tabela("historico_vendas")) {
            if (dados.achar("clientes", "id_entidade", venda.get("id_entidade"), "id_empresa", idEmpresa) != null
                    && (idsClientes.isEmpty() || idsClientes.contains(venda.get("id_entidade"))) && (idsProdutos.isEmpty() || idsProdutos.contains(venda.get("id_produto")))) {
                vendas.add(objeto(venda, "id_entidade", "idEntidadeCliente:i", "id_produto", "idProduto:i", "qtde", "qtde:d", "dt_venda", "dtVenda",
                        "nr_pedido", "nrPedido:i", "vl_unidade", "vlUnidade:d", "vl_desconto", "vlDesconto:d", "vl_desconto_calculado", "vlDescontoCalculado:d"));
            }
        }
        for (Map<String, String> pedido : dados.filtrar("pedidos", "id_empresa", idEmpresa)) {
            if ("CANCELADO".equals(pedido.get("in_status")) || !(idsClientes.isEmpty() || idsClientes.contains(pedido.get("id_entidade")))) continue;
            for (Map<String, String> item : dados.filtrar("pedido_itens", "id_pedido", pedido.get("id_pedido"))) {
                if (!idsProdutos.isEmpty() && !idsProdutos.contains(item.get("id_produto"))) continue;
                double bruto = Dados.arredondar(Dados.numero(item, "qtde") * Dados.numero(item, "vl_unidade"));
                vendas.add(mapa("idEntidadeCliente", Dados.inteiro(pedido, "id_entidade"), "idProduto", Dados.inteiro(item, "id_produto"),
                        "qtde", Dados.numero(item, "qtde"), "dtVenda", pedido.get("dt_registro"), "nrPedido", Dados.inteiro(pedido, "id_pedido"),
                        "vlUnidade", Dados.numero(item, "vl_unidade"), "vlDesconto", Dados.numero(item, "vl_desconto"),
                        "vlDescontoCalculado", Dados.arredondar(bruto * Dados.numero(item, "vl_desconto") / 100)));
            }
        }
        return json(vendas);
    }

    // ---------------------------------------------------------------- salesperson's report (TSV, header first)

    private String pedidosVendedor(Map<String, String> form, String idEmpresa, String idVendedor) {
        LocalDate inicio = form.get("data_inicial_busca").isEmpty() ? LocalDate.MIN : LocalDate.parse(form.get("data_inicial_busca"), DMY);
        LocalDate fim = form.get("data_final_busca").isEmpty() ? LocalDate.MAX : LocalDate.parse(form.get("data_final_busca"), DMY);
        String nome = form.get("nm_cliente").trim().toUpperCase();
        StringBuilder sb = new StringBuilder("id_pedido\tnr_pedido\tdt_registro\tdt_entrega\tin_status\tnm_entidade\tid_entidade_cliente\tin_pagamento\tin_tipo\tvl_lancamento\ttotal\tvl_ipi\n");
        for (Map<String, String> pedido : dados.filtrar("pedidos", "id_empresa", idEmpresa, "id_vendedor", idVendedor)) {
            LocalDate registro = LocalDate.parse(pedido.get("dt_registro"));
            Map<String, String> cliente = dados.achar("clientes", "id_entidade", pedido.get("id_entidade"));
            if (registro.isBefore(inicio) || registro.isAfter(fim)) continue;
            if (!(cliente.get("nm_entidade") + " " + cliente.get("nm_fantasia")).toUpperCase().contains(nome)) continue;
            linha(sb, pedido.get("id_pedido"), pedido.get("id_pedido"), dmy(pedido.get("dt_registro")), dmy(pedido.get("dt_entrega")), pedido.get("in_status"),
                    cliente.get("nm_entidade"), pedido.get("id_entidade"), pedido.get("in_pagamento"), pedido.get("in_tipo"),
                    numero(dados.vlLancamento(pedido)), numero(dados.total(pedido)), numero(dados.vlIpi(pedido)));
        }
        return sb.toString();
    }

    private String detalhePedido(String tipo, Map<String, String> pedido) {
        StringBuilder sb = new StringBuilder();
        if ("PRODUTOS_PEDIDOS_VENDEDOR".equals(tipo)) {
            sb.append("id_pedido_produto\tvl_desconto\tcd_fornecedor\tid_produto\tds_descricao_comercial\tqtde_pedido\tvl_unidade\tqtde_entregue\tunidade\tin_status\tid_empresa\n");
        } else if ("ENTREGA_PEDIDO_VENDEDOR".equals(tipo)) {
            sb.append("id_produto\tcd_fornecedor\tcd_barras\tds_descricao_comercial\tunidade\tqtde\ttp_entrega\tdt_entrega\n");
        } else {
            sb.append("dt_vencimento\tvl_parcela\tnr_banco\tnr_agencia\tnr_conta\tnr_cheque\tnr_cod_barras\tid_modalidade_pagamento\tin_pago\tds_modalidade_pagamento\n");
        }
        if (pedido == null) return sb.toString();
        if ("PAGAMENTO_PEDIDO_VENDEDOR".equals(tipo)) {
            for (Map<String, String> pagamento : dados.filtrar("pedido_pagamentos", "id_pedido", pedido.get("id_pedido"))) {
                Map<String, String> forma = dados.achar("formas_pagamento", "id_modalidade_pagamento", pagamento.get("id_modalidade_pagamento"));
                linha(sb, pagamento.get("dt_vencimento"), numero(Dados.numero(pagamento, "vl_parcela")), "null", "null", "null", "null", "null",
                        pagamento.get("id_modalidade_pagamento"), pagamento.get("in_pago"), forma.get("ds_modalidade_pagamento"));
            }
            return sb.toString();
        }
        for (Map<String, String> item : dados.filtrar("pedido_itens", "id_pedido", pedido.get("id_pedido"))) {
            Map<String, String> produto = dados.achar("produtos", "id_produto", item.get("id_produto"));
            if ("PRODUTOS_PEDIDOS_VENDEDOR".equals(tipo)) {
                linha(sb, item.get("id_pedido_produto"), numero(Dados.numero(item, "vl_desconto")), produto.get("cd_fornecedor"), item.get("id_produto"),
                        produto.get("ds_descricao_comercial"), String.valueOf(Math.round(Dados.numero(item, "qtde"))), numero(Dados.numero(item, "vl_unidade")),
                        String.valueOf(Math.round(Dados.numero(item, "qtde_entregue"))), produto.get("ds_unidade"), item.get("in_status"), pedido.get("id_empresa"));
            } else {
                String entrega = pedido.get("dt_entrega").isEmpty() ? pedido.get("dt_registro") : pedido.get("dt_entrega");
                linha(sb, item.get("id_produto"), produto.get("cd_fornecedor"), produto.get("cd_barras"), produto.get("ds_descricao_comercial"),
                        produto.get("ds_unidade"), numero(Dados.numero(item, "qtde")), item.get("tp_entrega"), dmy(entrega));
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- what the app sends

    private String receberCliente(Map<String, String> form, Map<String, String> acesso) {
        Map<String, Object> enviado = (Map<String, Object>) GSON.fromJson(ServidorStub.descompactar(form.get("cliente")), Object.class);
        String idEmpresa = acesso.get("id_empresa");
        Map<String, String> cliente = dados.achar("clientes", "id_entidade", inteiro(enviado, "idEntidade"), "id_empresa", idEmpresa);
        if (cliente == null) cliente = dados.achar("clientes", "nr_cpf_cnpj", texto(enviado, "nrCpfCnpj"), "id_empresa", idEmpresa);
        if (cliente == null) {
            // A new client joins the caller's portfolio with the default terms.
            cliente = new LinkedHashMap<>();
            cliente.put("id_entidade", String.valueOf(dados.proximo("clientes", "id_entidade")));
            cliente.put("id_empresa", idEmpresa);
            cliente.put("id_vendedor", acesso.get("id_vendedor"));
            cliente.put("in_restricao_cliente", "N");
            cliente.put("vl_limite_credito", "5000");
            cliente.put("in_lista_negra", "");
            cliente.put("tp_preco_venda", "AM");
            cliente.put("in_isento_substituicao_tributaria", "N");
            cliente.put("tp_calculo_st", "REVENDA");
            dados.tabela("clientes").add(cliente);
        }
        copiar(enviado, cliente, "nrCpfCnpj", "nr_cpf_cnpj", "nmEntidade", "nm_entidade", "nmFantasia", "nm_fantasia", "nrIdentidade", "nr_identidade",
                "inIsentoInscEst", "in_isento_insc_est", "nrInscricaoEstadual", "nr_inscricao_estadual", "nrTelefone", "nr_telefone",
                "eMailResponsavel", "e_mail_responsavel");
        cliente.put("in_ativo", "N".equals(texto(enviado, "inAtivo")) ? "N" : "S");

        List<Object> retornoEnderecos = new ArrayList<>();
        List<Object> enderecos = (List<Object>) enviado.get("dadosEnderecos");
        for (Object item : enderecos == null ? new ArrayList<>() : enderecos) {
            Map<String, Object> enviadoEndereco = (Map<String, Object>) item;
            Map<String, String> endereco = acharEndereco(cliente, enviadoEndereco, "idEnderecoMobile");
            if (endereco == null) endereco = novoEndereco(cliente, enviadoEndereco, "idEnderecoMobile");
            copiarEndereco(enviadoEndereco, endereco);
            endereco.put("id_rota", String.valueOf(inteiro(enviadoEndereco, "idRota")));
            retornoEnderecos.add(mapa("idEnderecoMobile", inteiro(enviadoEndereco, "idEnderecoMobile"), "idEndereco", Dados.inteiro(endereco, "id_endereco")));
        }
        return json(mapa("idEntidadeMobile", inteiro(enviado, "idEntidadeMobile"), "idEntidade", Dados.inteiro(cliente, "id_entidade"),
                "retornoReceberEnderecos", retornoEnderecos));
    }

    private String receberPedido(Map<String, String> form) {
        Map<String, Object> enviado = (Map<String, Object>) GSON.fromJson(ServidorStub.descompactar(form.get("pedidos")), Object.class);
        // The payload carries no status: a resend is recognised by device, local id and random, and gets the same numbers.
        String chave = texto(enviado, "dsDispositivo") + "/" + inteiro(enviado, "idPedidoMobile") + "/" + texto(enviado, "random");
        Map<String, String> pedido = dados.achar("pedidos", "chave", chave);
        if (pedido != null) return retornoPedido(pedido);

        String idEmpresa = String.valueOf(inteiro(enviado, "idEmpresa"));
        Map<String, String> cliente = dados.achar("clientes", "id_entidade", inteiro(enviado, "idEntidade"), "id_empresa", idEmpresa);
        if (cliente == null) cliente = dados.achar("clientes", "nr_cpf_cnpj", texto(enviado, "nrCpfCnpj"), "id_empresa", idEmpresa);
        if (cliente == null) return "ERRO: Cliente nao encontrado: " + texto(enviado, "nmEntidade");
        List<Object> itens = (List<Object>) enviado.get("dadosPedidoProdutos");
        List<Object> pagamentos = (List<Object>) enviado.get("dadosPedidoFormaPagamentos");
        if (itens == null || itens.isEmpty()) return "ERRO: Pedido sem produtos.";
        for (Object item : itens) {
            if (dados.achar("produtos", "id_produto", inteiro((Map<String, Object>) item, "idProduto"), "id_empresa", idEmpresa) == null) {
                return "ERRO: Produto nao encontrado: " + inteiro((Map<String, Object>) item, "idProduto");
            }
        }

        Map<String, Object> enviadoEndereco = (Map<String, Object>) enviado.get("endereco");
        Map<String, String> endereco = enviadoEndereco == null ? null : acharEndereco(cliente, enviadoEndereco, "idEnderecoLocal");
        if (endereco == null && enviadoEndereco != null) {
            endereco = novoEndereco(cliente, enviadoEndereco, "idEnderecoLocal");
            copiarEndereco(enviadoEndereco, endereco);
            Map<String, Object> rota = (Map<String, Object>) enviadoEndereco.get("rota");
            endereco.put("id_rota", String.valueOf(rota != null ? inteiro(rota, "idRota") : inteiro(enviadoEndereco, "idRota")));
        }

        LocalDate registro = texto(enviado, "dtRegistro").length() >= 10 ? LocalDate.parse(texto(enviado, "dtRegistro").substring(0, 10), DMY) : dados.hoje;
        String previsao = texto(enviado, "dtPrevisaoEntrega");
        pedido = new LinkedHashMap<>();
        pedido.put("id_pedido", String.valueOf(dados.proximo("pedidos", "id_pedido")));
        pedido.put("id_empresa", idEmpresa);
        pedido.put("id_vendedor", String.valueOf(inteiro(enviado, "idVendedor")));
        pedido.put("id_entidade", cliente.get("id_entidade"));
        pedido.put("id_endereco", endereco == null ? "0" : endereco.get("id_endereco"));
        pedido.put("dt_registro", registro.toString());
        pedido.put("dt_entrega", previsao.length() >= 10 ? LocalDate.parse(previsao.substring(0, 10), DMY).toString() : "");
        pedido.put("in_status", "ORCAMENTO");
        pedido.put("in_tipo", texto(enviado, "inTipoVenda"));
        pedido.put("in_pagamento", "N");
        pedido.put("vl_icms_subst", numero(numero(enviado, "vlIcmsSubst")));
        pedido.put("vl_desconto_inservivel", numero(Dados.arredondar(numero(enviado, "qtdeInservivel") * numero(enviado, "vlKgInservivelNegociado"))));
        pedido.put("chave", chave);
        dados.tabela("pedidos").add(pedido);

        for (Object objeto : itens) {
            Map<String, Object> enviadoItem = (Map<String, Object>) objeto;
            Map<String, String> item = new LinkedHashMap<>();
            item.put("id_pedido_produto", String.valueOf(dados.proximo("pedido_itens", "id_pedido_produto")));
            item.put("id_pedido", pedido.get("id_pedido"));
            item.put("id_produto", String.valueOf(inteiro(enviadoItem, "idProduto")));
            item.put("qtde", numero(numero(enviadoItem, "qtde")));
            item.put("vl_unidade", numero(numero(enviadoItem, "vlUnidade")));
            item.put("vl_desconto", numero(numero(enviadoItem, "vlDesconto")));
            item.put("id_promocao", String.valueOf(inteiro(enviadoItem, "idPromocao")));
            item.put("vl_ipi", numero(numero(enviadoItem, "vlIpi")));
            item.put("vl_acrescimo_adicional", numero(numero(enviadoItem, "vlAcrescimoAdicional")));
            item.put("qtde_entregue", "0");
            item.put("in_status", "PENDENTE");
            item.put("tp_entrega", "E");
            dados.tabela("pedido_itens").add(item);
            Map<String, String> produto = dados.achar("produtos", "id_produto", item.get("id_produto"));
            // What the stock can't cover goes to the order's complementary order (a back-order).
            double estoque = Math.max(0, Dados.numero(produto, "qtd_estoque"));
            item.put("qtde_complementar", numero(Math.max(0, numero(enviadoItem, "qtde") - estoque)));
            produto.put("qtd_estoque", numero(Math.max(0, estoque - numero(enviadoItem, "qtde"))));
        }
        for (Object objeto : pagamentos == null ? new ArrayList<>() : pagamentos) {
            Map<String, Object> enviadoPagamento = (Map<String, Object>) objeto;
            Map<String, String> forma = dados.achar("formas_pagamento", "id_modalidade_pagamento", inteiro(enviadoPagamento, "idModalidadePagamento"));
            boolean faturado = forma != null && "S".equals(forma.get("in_faturado"));
            Map<String, String> pagamento = new LinkedHashMap<>();
            pagamento.put("id_pedido", pedido.get("id_pedido"));
            pagamento.put("id_modalidade_pagamento", String.valueOf(inteiro(enviadoPagamento, "idModalidadePagamento")));
            pagamento.put("vl_parcela", numero(numero(enviadoPagamento, "vlTotalPedido")));
            pagamento.put("dt_vencimento", (faturado ? registro.plusDays(28) : registro).toString());
            pagamento.put("in_pago", forma == null ? "N" : forma.get("in_pago"));
            dados.tabela("pedido_pagamentos").add(pagamento);
        }
        return retornoPedido(pedido);
    }

    /** A back-order is numbered 100000 above its order and lists the quantities the stock lacked. */
    private String retornoPedido(Map<String, String> pedido) {
        List<Object> complementares = new ArrayList<>();
        for (Map<String, String> item : dados.filtrar("pedido_itens", "id_pedido", pedido.get("id_pedido"))) {
            if (Dados.numero(item, "qtde_complementar") > 0) complementares.add(mapa("idProduto", Dados.inteiro(item, "id_produto"), "qtde", Dados.numero(item, "qtde_complementar")));
        }
        return json(mapa("nrPedido", Dados.inteiro(pedido, "id_pedido"), "inStatus", pedido.get("in_status"), "idEndereco", Dados.inteiro(pedido, "id_endereco"),
                "nrPedidoComplementar", complementares.isEmpty() ? 0 : Dados.inteiro(pedido, "id_pedido") + 100000, "dadosRetornoPedidoProdutoComplementars", complementares));
    }

    /** The client's address by its server id, or by the device's local id when it was received before (a resend). */
    private Map<String, String> acharEndereco(Map<String, String> cliente, Map<String, Object> enviado, String chaveMobile) {
        Map<String, String> endereco = dados.achar("enderecos", "id_endereco", inteiro(enviado, "idEndereco"), "id_entidade", cliente.get("id_entidade"));
        return endereco != null ? endereco : dados.achar("enderecos", "id_endereco_mobile", inteiro(enviado, chaveMobile), "id_entidade", cliente.get("id_entidade"));
    }

    private Map<String, String> novoEndereco(Map<String, String> cliente, Map<String, Object> enviado, String chaveMobile) {
        Map<String, String> endereco = new LinkedHashMap<>();
        endereco.put("id_endereco", String.valueOf(dados.proximo("enderecos", "id_endereco")));
        endereco.put("id_entidade", cliente.get("id_entidade"));
        endereco.put("in_ativo", "S");
        if (inteiro(enviado, chaveMobile) > 0) endereco.put("id_endereco_mobile", String.valueOf(inteiro(enviado, chaveMobile)));
        dados.tabela("enderecos").add(endereco);
        return endereco;
    }

    private static void copiarEndereco(Map<String, Object> enviado, Map<String, String> endereco) {
        copiar(enviado, endereco, "dsEndereco", "ds_endereco", "dsComplemento", "ds_complemento", "dsBairro", "ds_bairro", "nrTelefone", "nr_telefone",
                "nrFax", "nr_fax", "nrCep", "nr_cep", "dsDescricao", "ds_descricao", "cdIbge", "cd_ibge");
        endereco.put("id_tipo_endereco", String.valueOf(inteiro(enviado, "idTipoEndereco")));
    }

    // ---------------------------------------------------------------- small helpers

    static String md5(String texto) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.ISO_8859_1))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** The value as one line of JSON, characters beyond ASCII as \\u escapes (the reply is read as ISO-8859-1 or UTF-8). */
    private static String json(Object valor) {
        StringBuilder sb = new StringBuilder();
        for (char c : GSON.toJson(valor).toCharArray()) sb.append(c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.toString();
    }

    /** Every integer in a JSON array or a comma list, e.g. "[5001,5002]" or "0,900001". */
    private static List<String> ids(String texto) {
        List<String> lista = new ArrayList<>();
        Matcher m = Pattern.compile("-?\\d+").matcher(texto);
        while (m.find()) lista.add(String.valueOf(Integer.parseInt(m.group())));
        return lista;
    }

    /** One TSV line; tabs and line breaks inside a field become spaces, an empty text is written as null. */
    private static void linha(StringBuilder sb, String... campos) {
        for (int i = 0; i < campos.length; i++) {
            if (i > 0) sb.append('\t');
            String campo = campos[i] == null || campos[i].isEmpty() ? "null" : campos[i];
            sb.append(campo.replaceAll("[\t\r\n]", " "));
        }
        sb.append('\n');
    }

    private static String dmy(String ymd) {
        return ymd.isEmpty() ? "null" : LocalDate.parse(ymd).format(DMY);
    }

    private static String numero(double valor) {
        return BigDecimal.valueOf(valor).stripTrailingZeros().toPlainString();
    }

    private static Map<String, Object> mapa(Object... pares) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pares.length; i += 2) m.put((String) pares[i], pares[i + 1]);
        return m;
    }

    /** A JSON object from a row; pairs of column and key, the key ending in ":i" for an int or ":d" for a double. */
    private static Map<String, Object> objeto(Map<String, String> linha, String... pares) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pares.length; i += 2) {
            String chave = pares[i + 1];
            if (chave.endsWith(":i")) m.put(chave.substring(0, chave.length() - 2), Dados.inteiro(linha, pares[i]));
            else if (chave.endsWith(":d")) m.put(chave.substring(0, chave.length() - 2), Dados.numero(linha, pares[i]));
            else m.put(chave, linha.get(pares[i]) == null ? "" : linha.get(pares[i]));
        }
        return m;
    }

    private List<Object> objetos(String tabela, String... pares) {
        List<Object> lista = new ArrayList<>();
        for (Map<String, String> linha : dados.tabela(tabela)) lista.add(objeto(linha, pares));
        return lista;
    }

    private static void copiar(Map<String, Object> enviado, Map<String, String> linha, String... pares) {
        for (int i = 0; i < pares.length; i += 2) linha.put(pares[i + 1], texto(enviado, pares[i]));
    }

    private static String texto(Map<String, Object> json, String chave) {
        Object valor = json.get(chave);
        return valor == null ? "" : valor.toString();
    }

    private static int inteiro(Map<String, Object> json, String chave) {
        Object valor = json.get(chave);
        return valor instanceof Double ? ((Double) valor).intValue() : valor == null || valor.toString().isEmpty() ? 0 : Integer.parseInt(valor.toString());
    }

    private static double numero(Map<String, Object> json, String chave) {
        Object valor = json.get(chave);
        return valor instanceof Double ? (Double) valor : valor == null || valor.toString().isEmpty() ? 0 : Double.parseDouble(valor.toString());
    }
}
