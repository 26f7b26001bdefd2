/*
 * A non-opaque 180 by 360 panel showing a user's details: a title row with a close icon, a
 * 180-pixel picture, then name, city and department labels and two buttons. initData fills in the
 * labels and picks the picture, and paintComponent draws that picture below the close icon. The
 * widgets are created in initCompoent, so it must run before initView adds them.
 */
package app.ui.componentview;

import app.bean.ChatUser;
import app.ui.widget.CloseIcon;
import app.utils.StringUtils;
import app.dalbeTor.IconUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/** 
 * 类描述:搜索或者用户详细停留在左侧的界面
*/
@SuppressWarnings("serial")
public class UserDetailPanel extends BasePanel{
	public CloseIcon closeIcon;
	public JLabel name;
	public JLabel city;
	public JLabel company;
	public JButton send;
	public JButton addbuddy;
	
	//增加左侧图像
	Image img;
	
	@Override
	public void init() {
		// "ins 0" removes the panel insets, so the title row and the picture start at the panel
		// edge.
		setLayout(new MigLayout("ins 0","[]","[top]"));
		setOpaque(false);
		Dimension size=new Dimension(180,360);
		setViewSize(this, size);
	}

	@Override
	public void initCompoent() {
		name = new JLabel(); //姓名
		city = new JLabel(); //城市
		company = new JLabel();//所在公司
		send = new JButton("发消息");
		addbuddy = new JButton("加好友");
		closeIcon=new CloseIcon();
	}

	@Override
	public void initView() {
		//标题title部分
		JLabel title=new JLabel(" 用户详情");
		add(title,"gaptop 0,h 36!,split 2");
		add(closeIcon, "gaptop 0,align right,gapright 0,gapleft 91,w 36!,h 36!,wrap");
		
		JLabel nameJLabel = new JLabel("姓名："); 
		nameJLabel.setForeground(Color.GRAY);
		// The 190-pixel top gap leaves room for the 180-pixel picture that is painted below the
		// title row.
		add(nameJLabel, "split 2,gapleft 20,gaptop 190");
		add(name,"gapleft 0,align left,gaptop 190,wrap");

		JLabel cityJLabel = new JLabel("城市："); 
		cityJLabel.setForeground(Color.GRAY);
		add(cityJLabel,"split 2,gapleft 20,gaptop 5");
		add(city,"gapleft 0,align left,gaptop 5,wrap");
		
		JLabel comJLabel = new JLabel("部门："); 
		comJLabel.setForeground(Color.GRAY);
		add(comJLabel,"split 2,gapleft 20,gaptop 5");
		add(company,"gapleft 0,align left,gaptop 5,wrap");
		add(send,"split 2,gapleft 10,gaptop 20");
		add(addbuddy,"gapleft 10,gaptop 20,gapright 10,wrap");
	}

	@Override
	public void initListener() {}
	
	public void initData(ChatUser user){
		// The default picture is set first, so a null user or one without a logo URL still shows
		// an image, and a previous user's logo is replaced. A null user also clears the texts.
		img=IconUtils.getImageResource("icon_chat_default120.png");
		if(user==null)user=new ChatUser();

		if(!StringUtils.isNullOrEmpty(user.LogoUrl)){
			img=IconUtils.getImageByCache(user.LogoUrl);
		}
		name.setText(user.TrueName);
		city.setText(user.CityName);
		company.setText(user.OrgName);
		
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// The picture's top is the bottom edge of the close icon, so the picture follows wherever
		// MigLayout placed the title row.
		int imgY=closeIcon.getLocation().y + closeIcon.getSize().height;
		if(img!=null){
			// A BufferedImage is scaled as it is drawn. Any other image is scaled first and
			// wrapped in an ImageIcon, which loads the pixels before the draw.
			if(img instanceof BufferedImage){
				g.drawImage(img, 0, imgY, 180, 180, null);
			}else{
				ImageIcon imageIcon=new ImageIcon(img.getScaledInstance(180, 180, Image.SCALE_DEFAULT));
				g.drawImage(imageIcon.getImage(), 0, imgY, null);
			}
		}
	}

}
