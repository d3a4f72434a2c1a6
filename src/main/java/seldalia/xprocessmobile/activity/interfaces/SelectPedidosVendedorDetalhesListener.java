/*
 * Callback for a tap on one PedidoVendedor, receiving that item.
 */
package seldalia.xprocessmobile.activity.interfaces;

import seldalia.xprocessmobile.integracao.model.PedidoVendedor;

public interface SelectPedidosVendedorDetalhesListener {
    void onItemCliked(PedidoVendedor pedidoVendedor);
}
