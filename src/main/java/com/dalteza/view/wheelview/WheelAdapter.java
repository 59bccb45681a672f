package com.dalteza.view.wheelview;

/**
 * 滚轮选择控件的适配器
 * 
 */

public interface WheelAdapter {

	/**
	 * 滚轮视图元素数量
	 * 
	 * @return
	 */
	public int getItemsCount();

	/**
	 * 获取元素指定索引
	 * 
	 * 
	 * @param index
	 *            索引
	 * @return 元素指定索引，如果索引无效返回null
	 */
	public String getItem(int index);

	/**
	 * 返回最大长度的元素
	 * 
	 * @return 最大长度的索引元或-1，如果文本是null
	 */
	public int getMaximumLength();
}
