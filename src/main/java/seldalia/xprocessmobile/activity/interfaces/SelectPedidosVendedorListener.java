/*
 * Callback for a tap on one list entry, receiving its PedidoVendedorAgrupadoPorData group.
 */
package seldalia.xprocessmobile.activity.interfaces;

import seldalia.xprocessmobile.integracao.model.PedidoVendedorAgrupadoPorData;

public interface SelectPedidosVendedorListener {
    void onItemClicked(PedidoVendedorAgrupadoPorData pedidoVendasVendedorAgrupadoPorData);
}
