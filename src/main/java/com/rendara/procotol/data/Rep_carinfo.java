/*
 * Plain request of class 18, command 5 whose payload is one zero byte. No reply is matched.
 */
package com.rendara.procotol.data;

import com.rendara.procotol.ProcotolUtils;
import com.rendara.procotol.SimpleRequest;

public class Rep_carinfo extends SimpleRequest {

    public Rep_carinfo() {
        super(ProcotolUtils.getProcotol((byte) 18,
                (byte) 5, new byte[1]));
    }
}
