package mall.adapter;

/** Told that a publicity picture's check box was tapped. */
public interface OnImageClickListener {
    void onClick(int position);
}
