// Stand-in for the company's back-office server: its tables, read from stubs/data/*.tsv and kept in memory.
package stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Every table is a list of rows, each row a map from column name to text. A data file holds
 * comment lines starting with "#", a header line with the column names, then one row per line,
 * fields separated by tabs. A column "dias_x" (days from today) is read as "dt_x" (YYYY-MM-DD,
 * or "" when empty). What the app sends is added to the same tables.
 */
class Dados {

    final LocalDate hoje = LocalDate.now();
    private final Map<String, List<Map<String, String>>> tabelas = new HashMap<>();

    static Dados carregar(Path pasta) throws IOException {
        Dados dados = new Dados();
        try (Stream<Path> arquivos = Files.list(pasta)) {
            for (Path arquivo : (Iterable<Path>) arquivos::iterator) {
                String nome = arquivo.getFileName().toString();
                if (nome.endsWith(".tsv")) {
                    dados.tabelas.put(nome.substring(0, nome.length() - 4), dados.lerTabela(arquivo));
                }
            }
        }
        return dados;
    }

    private List<Map<String, String>> lerTabela(Path arquivo) throws IOException {
        List<Map<String, String>> linhas = new ArrayList<>();
        String[] colunas = null;
        for (String linha : Files.readAllLines(arquivo, StandardCharsets.US_ASCII)) {
            if (linha.startsWith("#") || linha.trim().isEmpty()) continue;
            String[] campos = linha.split("\t", -1);
            if (colunas == null) {
                colunas = campos;
                continue;
            }
            Map<String, String> registro = new LinkedHashMap<>();
            for (int i = 0; i < colunas.length; i++) {
                String valor = i < campos.length ? campos[i] : "";
                if (colunas[i].startsWith("dias_")) {
                    registro.put("dt_" + colunas[i].substring(5), valor.isEmpty() ? "" : hoje.plusDays(Integer.parseInt(valor)).toString());
                } else {
                    registro.put(colunas[i], valor);
                }
            }
            linhas.add(registro);
        }
        return linhas;
    }

    List<Map<String, String>> tabela(String nome) {
        List<Map<String, String>> linhas = tabelas.get(nome);
        if (linhas == null) throw new IllegalStateException("Falta o arquivo de dados " + nome + ".tsv");
        return linhas;
    }

    /** Rows whose columns hold the given values, given as pairs: coluna1, valor1, coluna2, valor2... */
    List<Map<String, String>> filtrar(String nome, Object... pares) {
        List<Map<String, String>> lista = new ArrayList<>();
        for (Map<String, String> linha : tabela(nome)) {
            boolean confere = true;
            for (int i = 0; i < pares.length; i += 2) {
                confere &= String.valueOf(pares[i + 1]).equals(linha.get((String) pares[i]));
            }
            if (confere) lista.add(linha);
        }
        return lista;
    }

    Map<String, String> achar(String nome, Object... pares) {
        List<Map<String, String>> lista = filtrar(nome, pares);
        return lista.isEmpty() ? null : lista.get(0);
    }

    int proximo(String nome, String coluna) {
        int maior = 0;
        for (Map<String, String> linha : tabela(nome)) maior = Math.max(maior, inteiro(linha, coluna));
        return maior + 1;
    }

    static int inteiro(Map<String, String> linha, String coluna) {
        String valor = linha.get(coluna);
        return valor == null || valor.isEmpty() ? 0 : Integer.parseInt(valor);
    }

    static double numero(Map<String, String> linha, String coluna) {
        String valor = linha.get(coluna);
        return valor == null || valor.isEmpty() ? 0 : Double.parseDouble(valor);
    }

    static double arredondar(double valor) {
        return BigDecimal.valueOf(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static List<String> lista(String valor) {
        return valor.isEmpty() ? new ArrayList<>() : Arrays.asList(valor.split(","));
    }

    // Valores dos pedidos, calculados como PedidoDAO.obterValorPedidoLiquido e obterDescontoPedido.

    double liquidoItem(Map<String, String> item) {
        double bruto = arredondar(numero(item, "qtde") * numero(item, "vl_unidade"));
        return bruto - arredondar(bruto * numero(item, "vl_desconto") / 100) + numero(item, "vl_acrescimo_adicional");
    }

    double vlLancamento(Map<String, String> pedido) {
        double soma = 0;
        for (Map<String, String> item : filtrar("pedido_itens", "id_pedido", pedido.get("id_pedido"))) soma += liquidoItem(item);
        return arredondar(soma - numero(pedido, "vl_desconto_inservivel"));
    }

    double vlIpi(Map<String, String> pedido) {
        double soma = 0;
        for (Map<String, String> item : filtrar("pedido_itens", "id_pedido", pedido.get("id_pedido"))) soma += numero(item, "vl_ipi");
        return arredondar(soma);
    }

    double total(Map<String, String> pedido) {
        return arredondar(vlLancamento(pedido) + vlIpi(pedido) + numero(pedido, "vl_icms_subst"));
    }

    double desconto(Map<String, String> pedido) {
        double soma = 0;
        for (Map<String, String> item : filtrar("pedido_itens", "id_pedido", pedido.get("id_pedido"))) {
            if (inteiro(item, "id_promocao") == 0) {
                soma += arredondar(arredondar(numero(item, "qtde") * numero(item, "vl_unidade")) * numero(item, "vl_desconto") / 100);
            }
        }
        return arredondar(soma);
    }

    List<Map<String, String>> pedidosDoMes(Object idEmpresa, Object idVendedor) {
        List<Map<String, String>> lista = new ArrayList<>();
        for (Map<String, String> pedido : filtrar("pedidos", "id_empresa", idEmpresa, "id_vendedor", idVendedor)) {
            if (YearMonth.from(LocalDate.parse(pedido.get("dt_registro"))).equals(YearMonth.from(hoje))) lista.add(pedido);
        }
        return lista;
    }

    /** Discount already used this month by orders the client no longer counts itself (not ORCAMENTO nor CANCELADO). */
    double descontoDoMes(Object idEmpresa, Object idVendedor) {
        double soma = 0;
        for (Map<String, String> pedido : pedidosDoMes(idEmpresa, idVendedor)) {
            if (!"ORCAMENTO".equals(pedido.get("in_status")) && !"CANCELADO".equals(pedido.get("in_status"))) soma += desconto(pedido);
        }
        return arredondar(soma);
    }

    double apuradoDoMes(Object idEmpresa, Object idVendedor) {
        double soma = 0;
        for (Map<String, String> pedido : pedidosDoMes(idEmpresa, idVendedor)) {
            if (!"CANCELADO".equals(pedido.get("in_status"))) soma += total(pedido);
        }
        return arredondar(soma);
    }

    /** Credit limit less the open titles and the orders not yet invoiced nor cancelled. */
    double saldoCompra(Map<String, String> cliente) {
        double saldo = numero(cliente, "vl_limite_credito");
        for (Map<String, String> titulo : filtrar("titulos", "id_entidade", cliente.get("id_entidade"))) saldo -= numero(titulo, "vl_parcela");
        for (Map<String, String> pedido : filtrar("pedidos", "id_entidade", cliente.get("id_entidade"))) {
            if (!"FATURADO".equals(pedido.get("in_status")) && !"CANCELADO".equals(pedido.get("in_status"))) saldo -= total(pedido);
        }
        return arredondar(saldo);
    }
}
