/*
 * Console variant that splits the flow into steps: prompt and log in, open every pending entry's
 * form, then submit them all. getAllLogPage clicks each entry button and collects the returned
 * pages before fillAllLogPage submits any of them, and doLogin loops on the console until the site
 * accepts the credentials. IOException travels up to main, which prints it, and the closing
 * message prints whether or not such an error occurred.
 */
package com.lantafen;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTable;
import com.gargoylesoftware.htmlunit.html.HtmlTableCell;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * 分离各个功能
 * 
 */
public class TestV2 {

	
	public static void main(String[] args) {
		try {
			// 打开网址
			HtmlPage loginPage = getFirstPage();
			// 登陆
			HtmlPage indexPage = doLogin(loginPage);
			//获取所有日志页面
			ArrayList<Page> pages= getAllLogPage(indexPage);
			//填写所有日志
			fillAllLogPage(pages);
			// The client is created inside getFirstPage, so it is closed through the page that
			// belongs to it.
			indexPage.getWebClient().close();
			

		} catch (MalformedURLException e) {
			System.out.println("出现错误：" + e.getMessage());
			System.out.println("请联系开发者:developer@mail.example");
		} catch (IOException e) {
			System.out.println("出现错误：" + e.getMessage());
			System.out.println("请联系开发者:developer@mail.example");
		}
		// Sits outside the try, so it prints both after normal completion and after a caught
		// IOException.
		System.out.println("程序结束！");
	}

	private static void fillAllLogPage(ArrayList<Page> pages) throws IOException {
		System.out.println("您共有"+pages.size()+"条日志需要填写！");
		for(int i=0;i<pages.size();i++){
			System.out.println("正在填写第"+(i+1)+"条记录：");
			fillOneLog(pages.get(i));
			System.out.println("填写第"+(i+1)+"条记录成功。");
		}
		System.out.println("恭喜您，日志填写成功！");
	}
	private static ArrayList<Page> getAllLogPage(HtmlPage indexPage) throws IOException {
		ArrayList<Page> pages = new ArrayList<>();
		//获取表格
		HtmlTable table=(HtmlTable) indexPage.getElementById("DataList1").getElementsByTagName("table").get(0);
		// Walks even rows from index 2; for 8 rows that is rows 2, 4 and 6, each opening its form
		// through the first input in column 11.
		int rowCount=table.getRowCount();
		//获取所有需要填写的日志页面
		for(int i=2;i<rowCount;i+=2){
			//获取点击按钮
			HtmlTableCell cell=table.getRow(i).getCell(11);
			HtmlInput input=(HtmlInput) cell.getElementsByTagName("input").get(0);
			pages.add(input.click());
		}
		return pages;
	}
	/**
	 * Clicks the first submit input on an entry page opened by getAllLogPage; a page that is not
	 * an HtmlPage fails the cast.
	 */
	private static void fillOneLog(Page page) throws IOException {
		//获取提交按钮
		HtmlInput btn=(HtmlInput) ((HtmlPage)page).getByXPath("//input[@type='submit']").get(0);
		//点击提交
		btn.click();
	}


	private static HtmlPage doLogin(HtmlPage page) throws IOException {
			// 获取用户名和密码等元素
			HtmlInput txtUserName = (HtmlInput) page
					.getElementById("Username");
			HtmlInput txtPwd = (HtmlInput) page
					.getElementById("password");
			HtmlInput txtSubmit = (HtmlInput) page
					.getElementById("Imgbtn_log");

			Scanner in = new Scanner(System.in);
			boolean isFailure = false;	// 判断是否登陆成功
			String userName;
			String password;
			HtmlPage resultPage;
			do {
					System.out.println("请输入您的CRP帐号:");
					userName = in.next();
					System.out.println("请输入您的CRP密码:");
					password = in.next();

					txtUserName.setValueAttribute(userName);
					txtPwd.setValueAttribute(password);
					// The same form elements are refilled on each retry; a result title equal to
					// the fixed string counts as failure, sets isFailure and prompts again, while
					// any other title breaks out of the loop.
					resultPage = txtSubmit.click();
					// 判断是否登录成功
					if (!"教师日志V20150623".equals(resultPage
							.getTitleText())) {
						System.out.println("登陆成功！");
						break;
					} else {
						isFailure = true;
						System.out.println("登陆失败，请重新登陆！");
					}
			} while (isFailure);
			in.close();
		return resultPage;
	}

	private static HtmlPage getFirstPage() throws IOException,
			MalformedURLException {
		WebClient client = new WebClient();		// 构造浏览器引擎
		client.getOptions().setJavaScriptEnabled(false);
		client.getOptions().setCssEnabled(false);
		HtmlPage page = client
				.getPage("http://portal.school.example/teacherlog/TeaLog/login.aspx");
		return page;
	}
}
