package cn.obbetor.android.client.api.model;

import java.io.Serializable;

/**
 * The cost breakdown an order may carry on the client side; no part of it is read yet.
 */
public class CostBreakdown implements Serializable {
}
