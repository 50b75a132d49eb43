package kd.pmgt.pmbs.opplugin.base;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * 多项目管理基础操作插件
 */
public class AbstractPmgtOperationServicePlugin extends AbstractOperationServicePlugIn {

}
