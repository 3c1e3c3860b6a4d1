/*
 * Callback that receives the adapter position of a tapped list row.
 */
package interfaces;

public interface ItemClickListener {
    void onItemClick(int position);
}
