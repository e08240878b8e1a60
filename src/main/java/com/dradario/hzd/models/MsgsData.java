package com.dradario.hzd.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 首页消息（Index.IndexData.msgs 的元素）；代码没有读取它的字段。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgsData {
}
