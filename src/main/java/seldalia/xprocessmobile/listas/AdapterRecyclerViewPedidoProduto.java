package seldalia.xprocessmobile.listas;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.util.MascaraValor;
import seldalia.xprocessmobile.util.Util;

/**
 * Rows of products that can be added to pedido. Each row shows the price, stock and discount rules
 * for its product. Its button validates the typed quantity, price and discount, then writes the
 * item through PedidoDAO.
 */
public class AdapterRecyclerViewPedidoProduto extends RecyclerView.Adapter<AdapterRecyclerViewPedidoProduto.ViewHolder> {

	private Context context;
	private ArrayList<Produto> produtos;
	private PedidoDAO pedidoDAO;
	private Empresa empresa;
	private SQLiteDatabase con;
	private Pedido pedido;
	private Activity activity;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		protected TextView tv_adapter_pedido_produto_produto;
		protected TextView tv_adapter_pedido_produto_desc_texto;
		protected TextView tv_adapter_pedido_produto_valor_texto;
		protected TextView tv_adapter_pedido_produto_valor_de;
		protected TextView tv_adapter_pedido_produto_valor;
		protected TextView tv_adapter_pedido_produto_desc_max;
		protected TextView tv_adapter_pedido_produto_desc_max_texto;
		protected TextView tv_adapter_pedido_produto_estoque;
		protected TextView tv_adapter_pedido_produto_estoque_texto;
		protected TextView tv_adapter_pedido_produto_quantidade;
		protected TextView tv_adapter_pedido_produto_unidade;
		protected EditText et_adapter_pedido_produto_quantidade;
		protected EditText et_adapter_pedido_produto_valor;
		protected EditText et_adapter_pedido_produto_desc;
		protected ImageButton im_adapter_pedido_produto_adicionar_alterar;
		protected TextView tv_adapter_pedido_produto_informativo;
		// a quantidade tem mascara conforme o produto, trocada a cada bind
		protected MascaraValor mascaraQuantidade;

		public ViewHolder(View v) {
			super(v);
		}
	}

	public AdapterRecyclerViewPedidoProduto(Context context, ArrayList<Produto> produtos, Empresa empresa, SQLiteDatabase con, Pedido pedido) {
		super();
		this.context = context;
		this.produtos = produtos;
		this.empresa = empresa;
		this.con = con;
		this.pedido = pedido;
		// The DAO works on the connection the caller passed in, and this adapter never opens or
		// closes it.
		pedidoDAO = new PedidoDAO(context, empresa, con);
		// The context must be an Activity; any other Context makes this cast throw.
		activity = (Activity) context;
	}

	@Override
	public int getItemCount() {
		// produtos is null when the search task was cancelled
		return produtos == null ? 0 : produtos.size();
	}

	public Object getItem(int position) {
		return produtos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are product ids, so they are unique only if the list has no repeated products.
		return produtos.get(position).getIdProduto();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.adapter_pedido_produto, parent, false);
		final ViewHolder viewHolder = new ViewHolder(rowView);

		viewHolder.tv_adapter_pedido_produto_produto = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_produto);
		viewHolder.tv_adapter_pedido_produto_valor_texto = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_valor);
		viewHolder.tv_adapter_pedido_produto_valor = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_valor);
		viewHolder.tv_adapter_pedido_produto_quantidade = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_quantidade);
		viewHolder.tv_adapter_pedido_produto_unidade = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_unidade);
		viewHolder.tv_adapter_pedido_produto_desc_texto = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_desc_texto);
		viewHolder.tv_adapter_pedido_produto_valor_de = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_valor_de);
		viewHolder.et_adapter_pedido_produto_valor = (EditText) rowView.findViewById(R.id.et_adapter_pedido_produto_valor);
		viewHolder.et_adapter_pedido_produto_quantidade = (EditText) rowView.findViewById(R.id.et_adapter_pedido_produto_quantidade);
		viewHolder.et_adapter_pedido_produto_desc = (EditText) rowView.findViewById(R.id.et_adapter_pedido_produto_desc);
		viewHolder.im_adapter_pedido_produto_adicionar_alterar = (ImageButton) rowView.findViewById(R.id.im_adapter_pedido_produto_adicionar_alterar);
		viewHolder.tv_adapter_pedido_produto_desc_max = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_desc_max);
		viewHolder.tv_adapter_pedido_produto_desc_max_texto = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_desc_max_texto);
		viewHolder.tv_adapter_pedido_produto_estoque = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_estoque);
		viewHolder.tv_adapter_pedido_produto_estoque_texto = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_estoque_texto);
		viewHolder.tv_adapter_pedido_produto_informativo = (TextView) rowView.findViewById(R.id.tv_adapter_pedido_produto_informativo);

		// aplica mascara
		viewHolder.et_adapter_pedido_produto_desc.addTextChangedListener(new MascaraValor(viewHolder.et_adapter_pedido_produto_desc, "NUMERO", 4));
		// The discount mask is fixed at 4 decimals, matching the formatarNumero(..., 4) used to
		// fill and reset that field. The price mask follows the company's value decimals.
		viewHolder.et_adapter_pedido_produto_valor.addTextChangedListener(new MascaraValor(viewHolder.et_adapter_pedido_produto_valor, "NUMERO", empresa.getQtdeCasasDecimaisValor()));

		// seta que quando o focus no campo, todos os caracteres selecionados
		viewHolder.et_adapter_pedido_produto_desc.setSelectAllOnFocus(true);
		viewHolder.et_adapter_pedido_produto_quantidade.setSelectAllOnFocus(true);
		viewHolder.et_adapter_pedido_produto_valor.setSelectAllOnFocus(true);

		rowView.setTag(viewHolder);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {

		final Produto produto = produtos.get(position);

		// Quantity decimals are allowed only for products sold in fractions; others accept whole
		// numbers only.
		viewHolder.et_adapter_pedido_produto_quantidade.removeTextChangedListener(viewHolder.mascaraQuantidade);
		// The previous bind's mask was removed just above. On a recycled holder, keeping it would
		// leave two masks, possibly with different decimals, on one field.
		viewHolder.mascaraQuantidade = new MascaraValor(viewHolder.et_adapter_pedido_produto_quantidade, "NUMERO", "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0);
		viewHolder.et_adapter_pedido_produto_quantidade.addTextChangedListener(viewHolder.mascaraQuantidade);

		// o holder e reciclado: volta as views ao estado do layout antes das regras do produto
		for (TextView v : new TextView[]{viewHolder.tv_adapter_pedido_produto_valor_de, viewHolder.tv_adapter_pedido_produto_valor, viewHolder.tv_adapter_pedido_produto_desc_texto,
				viewHolder.tv_adapter_pedido_produto_desc_max, viewHolder.tv_adapter_pedido_produto_desc_max_texto, viewHolder.tv_adapter_pedido_produto_estoque,
				viewHolder.tv_adapter_pedido_produto_estoque_texto, viewHolder.tv_adapter_pedido_produto_informativo, viewHolder.tv_adapter_pedido_produto_quantidade,
				viewHolder.et_adapter_pedido_produto_valor, viewHolder.et_adapter_pedido_produto_quantidade, viewHolder.et_adapter_pedido_produto_desc}) {
			// This must precede every change below. addRule only adds rules to the live
			// LayoutParams, so without the restore a BELOW rule or a hidden view from the previous
			// product would remain.
			restaurarView(v);
		}

		// alimenta os labels com dados do produto
		viewHolder.tv_adapter_pedido_produto_produto.setText(produto.getDsDescricaoComercial());

		// Stock is formatted with the same decimal rule as the quantity, followed by the unit.
		String stEstoque = Util.formatarNumero(produto.getQtdeEstoque(), ("S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0)) + " " + produto.getDsUnidade();

		// verifica se estoque eh zero ou negativo
		if (produto.getQtdeEstoque() <= 0) {
			// Zero and negative stock both get the label and red text. The colour is undone by
			// restaurarView on the next bind.
			stEstoque += " (Sem estoque)";
			viewHolder.tv_adapter_pedido_produto_estoque.setTextColor(Color.RED);
		}

		// alimenta a label de estoque disponivel com valor
		viewHolder.tv_adapter_pedido_produto_estoque.setText(stEstoque);

		// alimenta a label de desconto máximo com valor
		viewHolder.tv_adapter_pedido_produto_desc_max.setText(Util.formatarNumero(produto.getVlDescMax(), 2) + "%");

		// alimenta o label de valor e espaco para informa valor
		viewHolder.tv_adapter_pedido_produto_valor.setText(Util.formatarDinheiro(produto.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()));
		// The label gets the money format and the edit field a plain number, both at the company's
		// value decimals.
		viewHolder.et_adapter_pedido_produto_valor.setText(Util.formatarNumero(produto.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()));

		// alimenta a label e o espaco para informa quantidade
		viewHolder.et_adapter_pedido_produto_quantidade.setText(Util.formatarNumero(1.0, ("S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0)));
		viewHolder.tv_adapter_pedido_produto_unidade.setText(produto.getDsUnidade());

		// seta o texto do desconto padrao para zero
		viewHolder.et_adapter_pedido_produto_desc.setText(Util.formatarNumero(0.0, 4));

		// verifica se o administrador definiu, que deve ser exibido o estoque do produto dentro dos detalhes do pedido
		if (!"S".equals(empresa.getInExibeEstoqueProduto())) {
			// INVISIBLE keeps the space these views take, so views laid out relative to them do
			// not move.
			viewHolder.tv_adapter_pedido_produto_estoque.setVisibility(View.INVISIBLE);
			viewHolder.tv_adapter_pedido_produto_estoque_texto.setVisibility(View.INVISIBLE);
		}

		// verifica se o item possui promocao
		// se possui esta fica valendo e ajusta o layout para exibir os valores promocionais
		if (produto.getIdPromocao() > 0) {

			viewHolder.tv_adapter_pedido_produto_desc_texto.setVisibility(View.INVISIBLE);
			viewHolder.et_adapter_pedido_produto_desc.setVisibility(View.INVISIBLE);
			viewHolder.tv_adapter_pedido_produto_informativo.setVisibility(View.VISIBLE);
			viewHolder.tv_adapter_pedido_produto_desc_max_texto.setVisibility(View.INVISIBLE);
			viewHolder.tv_adapter_pedido_produto_desc_max.setVisibility(View.INVISIBLE);
			viewHolder.tv_adapter_pedido_produto_informativo.setText("Produto em Promo\u00e7\u00e3o");

			LayoutParams lpIm = (LayoutParams) viewHolder.im_adapter_pedido_produto_adicionar_alterar.getLayoutParams();
			viewHolder.im_adapter_pedido_produto_adicionar_alterar.setLayoutParams(lpIm);

			// bloco que desloca alguns componentes de tela de acordo com o layout de promocao
			{
				// exibe o layout especifico de promocao e desloca alguns componentes de tela
				viewHolder.tv_adapter_pedido_produto_valor_de.setVisibility(View.VISIBLE);
				// The old price uses vlUnidadeOriginal and the promotional one vlUnidade, both at
				// the company's value decimals. The blue bold italic style is undone by
				// restaurarView.
				viewHolder.tv_adapter_pedido_produto_valor_de.setText("de: " + Util.formatarDinheiro(produto.getVlUnidadeOriginal(), empresa.getQtdeCasasDecimaisValor()));
				viewHolder.tv_adapter_pedido_produto_valor.setText("por: " + Util.formatarDinheiro(produto.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()));
				viewHolder.tv_adapter_pedido_produto_valor.setTextColor(Color.BLUE);
				viewHolder.tv_adapter_pedido_produto_valor.setTypeface(null, Typeface.BOLD_ITALIC);

				// verifica se nao esta exibindo o estoque
				if (!"S".equals(empresa.getInExibeEstoqueProduto())) {

					// posiciona texto de valor abaixo do produto
					LayoutParams lpVlr = (LayoutParams) viewHolder.tv_adapter_pedido_produto_valor_de.getLayoutParams();
					// With stock hidden, the old price moves up under the product name, into the
					// space the stock line leaves.
					lpVlr.addRule(RelativeLayout.BELOW, R.id.tv_adapter_pedido_produto_produto);
					viewHolder.tv_adapter_pedido_produto_valor_de.setLayoutParams(lpVlr);

					// ajusta posicao e margem do texto de desconto
					LayoutParams lpDes = (LayoutParams) viewHolder.tv_adapter_pedido_produto_desc_max_texto.getLayoutParams();
					lpDes.addRule(RelativeLayout.BELOW);
					lpDes.setMargins(lpDes.leftMargin, 15, lpDes.rightMargin, lpDes.bottomMargin);
					viewHolder.tv_adapter_pedido_produto_desc_max_texto.setLayoutParams(lpDes);
				} else {

					LayoutParams lpVlr = (LayoutParams) viewHolder.tv_adapter_pedido_produto_valor_de.getLayoutParams();
					viewHolder.tv_adapter_pedido_produto_valor_de.setLayoutParams(lpVlr);

					// posiciona texto de desconto abaixo do produto
					LayoutParams lpDes = (LayoutParams) viewHolder.tv_adapter_pedido_produto_desc_max_texto.getLayoutParams();
					lpDes.addRule(RelativeLayout.BELOW, R.id.tv_adapter_pedido_produto_produto);
					viewHolder.tv_adapter_pedido_produto_desc_max_texto.setLayoutParams(lpDes);
				}
				
				LayoutParams lpVlrPor = (LayoutParams) viewHolder.tv_adapter_pedido_produto_valor.getLayoutParams();
				viewHolder.tv_adapter_pedido_produto_valor.setLayoutParams(lpVlrPor);
			}
		} else { // senao exibe componentes de acordo e atributos do item

			// verifica se o preco do produto pode ser alterado em grade de produtos
			if (empresa.getVlAcrescimoMaxProduto() > 0) {

				viewHolder.tv_adapter_pedido_produto_valor.setVisibility(View.INVISIBLE);
				viewHolder.et_adapter_pedido_produto_valor.setVisibility(View.VISIBLE);

				LayoutParams lp = (LayoutParams) viewHolder.et_adapter_pedido_produto_quantidade.getLayoutParams();
				lp.addRule(RelativeLayout.BELOW, R.id.et_adapter_pedido_produto_valor);
				viewHolder.et_adapter_pedido_produto_quantidade.setLayoutParams(lp);

				LayoutParams lp2 = (LayoutParams) viewHolder.tv_adapter_pedido_produto_quantidade.getLayoutParams();
				lp2.addRule(RelativeLayout.BELOW, R.id.et_adapter_pedido_produto_valor);
				viewHolder.tv_adapter_pedido_produto_quantidade.setLayoutParams(lp2);
			}

			// se o produto possui desconto da tabela de precos, altera o layout
			if (produto.getVlDesconto() > 0) {

				// A table discount hides the seller's discount fields. Both price views show the
				// discounted value computed below.
				viewHolder.et_adapter_pedido_produto_desc.setVisibility(View.INVISIBLE);
				viewHolder.tv_adapter_pedido_produto_desc_texto.setVisibility(View.INVISIBLE);
				viewHolder.tv_adapter_pedido_produto_desc_max_texto.setVisibility(View.INVISIBLE);
				viewHolder.tv_adapter_pedido_produto_desc_max.setVisibility(View.INVISIBLE);
				viewHolder.tv_adapter_pedido_produto_informativo.setVisibility(View.VISIBLE);
				viewHolder.tv_adapter_pedido_produto_informativo.setText("Produto com Desconto da Tabela de Pre\u00e7os");

				// calcula o valor ja com o desconto da tabela de precos
				double vGlDesc = Util.arredondarValor(produto.getVlUnidade() - ((produto.getVlUnidade() * produto.getVlDesconto()) / 100), empresa.getQtdeCasasDecimaisValor());

				// For example, a price of 10.00 with a 15% table discount gives 10.00 - 1.50 =
				// 8.50, rounded to the company's value decimals. The click handler repeats this
				// exact expression to detect an unchanged price.
				viewHolder.tv_adapter_pedido_produto_valor.setText(Util.formatarDinheiro(vGlDesc, empresa.getQtdeCasasDecimaisValor()));
				viewHolder.et_adapter_pedido_produto_valor.setText(Util.formatarNumero(vGlDesc, empresa.getQtdeCasasDecimaisValor()));

				// altera layout, criando espaco a mensagem informativa
				{
					LayoutParams lpIm = (LayoutParams) viewHolder.im_adapter_pedido_produto_adicionar_alterar.getLayoutParams();
					viewHolder.im_adapter_pedido_produto_adicionar_alterar.setLayoutParams(lpIm);

					// posiciona texto de desconto abaixo do produto
					LayoutParams lpDes = (LayoutParams) viewHolder.tv_adapter_pedido_produto_desc_max_texto.getLayoutParams();
					lpDes.addRule(RelativeLayout.BELOW, R.id.tv_adapter_pedido_produto_produto);
					viewHolder.tv_adapter_pedido_produto_desc_max_texto.setLayoutParams(lpDes);

					LayoutParams lpDesMaxText = (LayoutParams) viewHolder.tv_adapter_pedido_produto_desc_max.getLayoutParams();
					lpDesMaxText.addRule(RelativeLayout.BELOW, R.id.tv_adapter_pedido_produto_produto);
					viewHolder.tv_adapter_pedido_produto_desc_max.setLayoutParams(lpDesMaxText);
				}
			}

			// verifica se o administrador definiu, que deve ser exibido o estoque do produto dentro dos detalhes do pedido
			if (!"S".equals(empresa.getInExibeEstoqueProduto())) {

				LayoutParams lpDes = (LayoutParams) viewHolder.tv_adapter_pedido_produto_desc_max_texto.getLayoutParams();
				lpDes.addRule(RelativeLayout.BELOW, R.id.tv_adapter_pedido_produto_produto);
				viewHolder.tv_adapter_pedido_produto_desc_max_texto.setLayoutParams(lpDes);

				LayoutParams lpDesMaxText = (LayoutParams) viewHolder.tv_adapter_pedido_produto_desc_max.getLayoutParams();
				lpDesMaxText.addRule(RelativeLayout.BELOW, R.id.tv_adapter_pedido_produto_produto);
				viewHolder.tv_adapter_pedido_produto_desc_max.setLayoutParams(lpDesMaxText);
			}
		}

		// adiciona o evento de clique no produto
		viewHolder.im_adapter_pedido_produto_adicionar_alterar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Any exception thrown in this handler is shown as an alert, and the row stays as
				// typed.
				try {
					double aqProduto = 0;
					// -1 is passed on unchanged unless an edited price is kept as a price (equal
					// or above the list price) or the table-discount case sets it to the list
					// price.
					double vgUnidade = -1;
					double vlDesconto = 0;
					boolean isPersistentDesc = false;
					String st = "";

					// captura a quantidade informada
					try {
						st = viewHolder.et_adapter_pedido_produto_quantidade.getText().toString();
						aqProduto = Util.toNumber(st).doubleValue();
					} catch (Exception e) {
						// Parse errors are replaced by a short message that the outer catch shows
						// to the user.
						throw new Exception("Quantidade inv\u00e1lida");
					}

					// verifica se o item controla quantidade multipla,
					// se controlar faz tratativa,
					// se nao segue em diante com a quantidade normal informada
					if ("S".equals(produto.getInControleQuantidade())) {

						// arredonda casas decimais na quantidade informada
						long qtdeIn = Math.round(aqProduto * (Math.pow(10, ("S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0))));

						// arredonda na quantidade multipla do item
						long qtdUnidadeMultiplo = Math.round(produto.getQtdUnidadeMultiplo() * (Math.pow(10, ("S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0))));

						// verifica se quantidade informada eh multipla da quantidade do item
						if (qtdeIn % qtdUnidadeMultiplo != 0) {
							// Both values were scaled to integers at the quantity decimals, so the
							// remainder above is exact. For example, with 2 decimals a multiple of
							// 0.5 becomes 50 and a typed 1.2 becomes 120. Since 120 % 50 = 20, the
							// quantity is replaced by Util.proximoMultiplo's result and the user
							// is told. A multiple that rounds to 0 makes the remainder throw
							// ArithmeticException, which the outer catch shows.
							aqProduto = (Util.proximoMultiplo(aqProduto, produto.getQtdUnidadeMultiplo()));
							Util.alerta(context, "O sistema atribuiu a quantidade que \u00e9 m\u00faltipla de " + Util.formatarNumero(produto.getQtdUnidadeMultiplo(), ("S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0)) + ".", false);
						}
					}

					// verifica se item possui promocao
					// se sim ignora o desconto do vendedor e atribui o valor promocional como valor unidade
					if (produto.getIdPromocao() == 0) {
						// vlUnidade is the reference price: the list price, or the
						// table-discounted price when there is a table discount. A typed price
						// equal to it counts as unchanged.
						double vlUnidade = produto.getVlUnidade();

						// verifica se tem desconto oriundo da tabela de precos
						// se tem aplica oque esta cadastrado na tabela de precos
						if (produto.getVlDesconto() > 0) {
							// This is the same discounted price as shown in the row. Comparing the
							// typed price against it decides whether the user changed the price.
							vlUnidade = Util.arredondarValor(vlUnidade - ((vlUnidade * produto.getVlDesconto()) / 100), empresa.getQtdeCasasDecimaisValor());
							vlDesconto = produto.getVlDesconto();
							isPersistentDesc = true;
						}

						// verifica se o estado do campo do preco esta configurado para ser editado
						if (empresa.getVlAcrescimoMaxProduto() > 0) {
							String st2 = viewHolder.et_adapter_pedido_produto_valor.getText().toString();
							try {
								// The price is read only when the price field is editable.
								// Otherwise vgUnidade stays -1.
								vgUnidade = Util.toNumber(st2).doubleValue();
							} catch (Exception e) {
								throw new Exception("Valor inv\u00e1lido");
							}

							// verifica se o valor informado eh diferente do original
							if (vgUnidade != vlUnidade) {

								// verifica se o desconto estava marcado como foi originado da tabela de preco do cliente
								// se estava remove o estado dizendo que o desconto veio da tabela de preco
								// e avisa que mudou o preco
								if (isPersistentDesc) {
									// Typing a price different from the table-discounted one drops
									// the price-table discount. The discount is then recomputed
									// from the typed price against the undiscounted list price.
									Toast.makeText(context, "O valor do Produto foi alterado. Foi perdido o desconto da Tabela de Pre\u00e7os", Toast.LENGTH_SHORT).show();
									isPersistentDesc = false;
									vlDesconto = 0;
								}

								// verifica se o valor informado eh menor que o padrao do produto
								// se for, adiciona desconto
								// se nao, valida o acrescimo
								if (vgUnidade < produto.getVlUnidade()) {
									// A typed price below the list price is turned into a
									// percentage discount on the list price. For example, a list
									// price of 10.00 typed as 8.00 gives 100 - 80 = 20%. vgUnidade
									// goes back to -1, so the reduction reaches the order as a
									// discount and not as a price.
									vlDesconto = (100 - ((vgUnidade * 100) / produto.getVlUnidade()));
									vgUnidade = -1;
								} else {
									// A typed price above the list price is a surcharge, expressed
									// as a positive percentage. For example, 11.00 against 10.00
									// gives (100 - 110) * -1 = 10%, which must not exceed the
									// company's maximum surcharge.
									if ((100 - ((vgUnidade * 100) / produto.getVlUnidade())) * -1 > empresa.getVlAcrescimoMaxProduto()) {
										throw new Exception("Acr\u00e9scimo permitido: " + Util.formatarNumero(empresa.getVlAcrescimoMaxProduto(), 4) + "%");
									}
								}
							} else {
								// If the price was left as shown and came from the price table,
								// the undiscounted list price is passed and the table percentage
								// travels separately as the discount.
								if (produto.getVlDesconto() > 0 && isPersistentDesc) { // verifica se o desconto veio da tabela do cliente (este persiste)
									vgUnidade = produto.getVlUnidade();
								}
							}
						}

						// o acrescimo maximo nao pode ser editado em janela de pedido
						// verifica
						// 1. se o campo de r$ nao podera ser editado
						// 2. se o populou o campo
						// se for false, pode-se utilizar o percentual de desconto
						if (empresa.getVlAcrescimoMaxProduto() == 0 || (empresa.getVlAcrescimoMaxProduto() > 0 && vlDesconto == 0)) {

							// verifica se o produto pode ser editado em grade o desconto
							// se puder, busca o desconto editado em grade manual
							if (produto.getVlDescMax() > 0 && produto.getVlDesconto() == 0) {
								// Only products with no table discount and a positive maximum
								// discount read the discount field. When the price is editable,
								// this runs only if no discount was derived above. A price typed
								// below the list price therefore overrides whatever is in the
								// discount field.
								st = viewHolder.et_adapter_pedido_produto_desc.getText().toString();
								try {
									vlDesconto = Util.toNumber(st).doubleValue();
								} catch (Exception e) {
									throw new Exception("Desconto inv\u00e1lido");
								}
							} else {
								if (produto.getVlDesconto() > 0 && isPersistentDesc) { // verifica se o desconto veio da tabela do cliente (este persiste)
									vlDesconto = produto.getVlDesconto();
								}
							}
						}
					} else { // senao verifica se o item possui promocao atribui dados para este, senao atribui ao item dados padrao
						// Promotional items are added with price 0 and discount 0. Both the typed
						// price and the typed discount are ignored.
						vgUnidade = 0;
						vlDesconto = 0;
					}

					// adicionarProduto receives vgUnidade as -1, as 0 for a promotion, or as a
					// typed or list price. The discount goes as a percentage.
					adicionarProduto(produto, aqProduto, vgUnidade, vlDesconto, isPersistentDesc);

					// alimenta as labels (valor, quantidade e desconto) com os valores padroes
					// o valor do produto volta ao valor cadastrado, ja com o desconto da tabela de precos quando houver
					viewHolder.et_adapter_pedido_produto_quantidade.setText(Util.formatarNumero(1.0, ("S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0)));
					// This uses the same rounding as the value shown when the row was built, so
					// the reset value matches the label.
					viewHolder.et_adapter_pedido_produto_valor.setText(Util.formatarNumero(produto.getVlDesconto() > 0 ? Util.arredondarValor(produto.getVlUnidade() - ((produto.getVlUnidade() * produto.getVlDesconto()) / 100), empresa.getQtdeCasasDecimaisValor()) : produto.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()));
					// The discount field returns to 0 at 4 decimals, the same text the bind sets.
					viewHolder.et_adapter_pedido_produto_desc.setText(Util.formatarNumero(0.0, 4));

				} catch (Exception e) {
					e.printStackTrace();
					Util.alerta(context, e.getMessage(), false);
				}
			}
		});
	}

	// Guarda no primeiro bind e restaura nos seguintes a visibilidade, a posicao, a cor e a fonte
	// da view, que o bind altera conforme o produto
	private void restaurarView(TextView v) {
		if (v.getTag() == null) {
			// The snapshot is taken on the first bind, before anything in the bind changes the
			// view, so it holds the layout's own state. LayoutParams are copied both on save and
			// on restore, so later addRule calls on the live params never reach the snapshot. Any
			// other tag object on these views would make the cast throw.
			v.setTag(new Object[]{v.getVisibility(), new LayoutParams((LayoutParams) v.getLayoutParams()), v.getTextColors(), v.getTypeface()});
		}
		Object[] inicial = (Object[]) v.getTag();
		v.setVisibility((Integer) inicial[0]);
		v.setLayoutParams(new LayoutParams((LayoutParams) inicial[1]));
		v.setTextColor((ColorStateList) inicial[2]);
		v.setTypeface((Typeface) inicial[3]);
	}

	// chama rotinas de validacao e adiciona o produto ao pedido
	private void adicionarProduto(Produto produto, double quantidade, double v, double desconto, boolean isPersistentDesc) {

		try {
			// The product's maximum discount is enforced only for discounts typed or derived by
			// the seller. A discount that comes from the price table bypasses this limit.
			if (desconto > produto.getVlDescMax() && !isPersistentDesc) {
				// For example, with a maximum of 10%, a typed 12% is rejected here, and so is a
				// price of 10.00 typed as 8.80 (12%). A 15% table discount passes.
				throw new Exception("Desconto M\u00e1x. Permitido: " + Util.formatarNumero(produto.getVlDescMax(), 4) + "%");
			}

			String msgDesconto = "";
			/*
			 * seta desconto de acordo com os dados que o usuarios preencheu
			 */
			if (produto.getIdPromocao() == 0) {

				// aplica logica de desconto do vendedor no produto
				try {
					// Promotional items skip the seller limit, and the click handler always sends
					// them a discount of 0.
					double vlDesconto = desconto;
					// The seller's own discount limit may lower the requested percentage. When the
					// returned value differs, the item is still added, with that value, and the
					// user is told why. A returned 0 means the seller has no discount allowance at
					// all.
					double dVerificado = pedidoDAO.verificarDescontoVendedor(pedido.getIdPedido(), produto.getIdProdutoLocal(), 0, vlDesconto, produto.getVlUnidade(), quantidade);
					if (dVerificado != vlDesconto) {
						if (dVerificado == 0) {
							msgDesconto = "Sem limite para descontos.\nO produto foi adicionado sem o desconto.";
						} else {
							msgDesconto = "O desconto m\u00e1x permitido do vendedor \u00e9 de " + Util.formatarNumero(dVerificado, 4) + "%\nO produto foi adicionado com este desconto.";
						}
						desconto = dVerificado;
					} else {
						desconto = dVerificado;
					}
				} catch (Exception e) {
					throw e;
				}
			}

			// Quantity is checked after the multiple rounding. Zero, negative or empty-parsed
			// amounts are rejected before anything is written.
			if (quantidade > 0) {
				// The DAO result must be positive for the add to count as done. Any other value is
				// reported as a failure.
				if (pedidoDAO.adicionarProduto(pedido.getIdPedido(), quantidade, produto, v, desconto, isPersistentDesc) > 0) {
					// msgDesconto is non-empty only when the seller's limit changed the discount.
					// In that case it replaces the plain confirmation.
					if (msgDesconto.trim().length() > 0) {
						Toast.makeText(context, msgDesconto, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "Produto Adicionado", Toast.LENGTH_SHORT).show();
					}
					// The keyboard is hidden only after a successful add. On any error it stays as
					// it was.
					Util.esconderTeclado(activity, context);
				} else {
					throw new Exception("N\u00e3o consegui adicionar o produto, tente novamente.");
				}
			} else {
				// The quantity check comes after the seller-discount check, so
				// verificarDescontoVendedor is called even for a quantity rejected here.
				throw new Exception("A Quantidade deve ser maior que zero.");
			}
		} catch (Exception e) {
			// All validation errors in this method end here as an alert. The caller does not see
			// them, so the row fields in the click handler are reset even when nothing was added.
			Util.alerta(context, e.getMessage(), false);
		}
	}


}
