package jsonutil;

import androidx.core.provider.FontsContractCompat;

/**
 * The font-request callback base.
 */
public class JsonUtils extends FontsContractCompat.FontRequestCallback {
}
