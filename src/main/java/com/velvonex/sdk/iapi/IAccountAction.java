/*
 * Adds nothing to ICommonAccountAction; it only gives that contract this name.
 */
package com.velvonex.sdk.iapi;

import com.velvonex.sdk.iapi.account.ICommonAccountAction;

public interface IAccountAction extends ICommonAccountAction{

}
