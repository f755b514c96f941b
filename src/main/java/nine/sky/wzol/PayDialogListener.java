package nine.sky.wzol;

public interface PayDialogListener {
	public void onPayBtnClicked(int goodsId);
}
