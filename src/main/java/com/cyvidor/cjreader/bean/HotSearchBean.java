/*
 * Wraps a single list of strings named keys.
 */
package com.cyvidor.cjreader.bean;

import java.util.List;

public class HotSearchBean {

    public List<String> keys;

}
