/*
 * Serializable holder of a name, a return code and an info text, set once in the constructor and
 * read through getters. RETURNCODE_SUCCESS gives "0" as the success code.
 */
package com.selvivel.config.reader;

import java.io.Serializable;

@Deprecated
public class ReturnInfo implements Serializable {

	private static final long serialVersionUID = 4263538896622316019L;
	
	public static final String RETURNCODE_SUCCESS = "0";

    private String name;

    private String returnCode;

    private String info;

    public ReturnInfo(String name, String returnCode, String info) {
        this.name = name;
        this.returnCode = returnCode;
        this.info = info;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnInfo() {
        return info;
    }

    public String getReturnInfoName() {
        return name;
    }

    @Override
    public String toString() {
        // A null field prints as the text null.
        return String.format("name=%s, returnCode=%s, info=%s", name, returnCode, info);
    }

}
