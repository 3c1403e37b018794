/*
 * Empty BaseListFragment subclass; PictureActionHandler calls post() on a fresh instance after
 * deletion.
 */
package com.jalrazo.magnifyingglass.magnifier.pictures.list;

import com.jalrazo.magnifyingglass.magnifier.base.event.BaseListFragment;

public class PicturesListFragment extends BaseListFragment {
}
