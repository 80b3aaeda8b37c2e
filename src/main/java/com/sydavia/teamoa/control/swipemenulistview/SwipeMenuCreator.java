/*
 * Single-method callback: implementers receive a SwipeMenu and fill it in.
 */
package com.sydavia.teamoa.control.swipemenulistview;

public abstract interface SwipeMenuCreator
{
  public abstract void create(SwipeMenu menu);
}
