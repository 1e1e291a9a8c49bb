package com.cyvilio.app.http.model;

/**
 *  基础列表返回参数
 */
public class HttpListData<T> extends HttpData<T> {
    //是否还有下一页
    private boolean next;

    public boolean isLastPage() {
        // next defaults to false, so a response without it counts as the last page.
        return !next;
    }
}
