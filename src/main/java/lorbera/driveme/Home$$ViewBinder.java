/*
 * Links Home's widget field to the calendarView view on bind, failing when that view is missing,
 * and sets the field back to null on unbind.
 */
package lorbera.driveme;

import android.view.View;

 public class Home$$ViewBinder<T extends lorbera.driveme.Home> implements butterknife.ButterKnife.ViewBinder<T> {
   @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
     View view;
     view = finder.findRequiredView(source, R.id.calendarView, "field 'widget'");
     target.widget = finder.castView(view, R.id.calendarView, "field 'widget'");
   }

   @Override public void unbind(T target) {
     target.widget = null;
   }
 }
