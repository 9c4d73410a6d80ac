/*
 * Builds a URL query string by having each setter append one "&Key=value" pair to the shared
 * params text, in the order the setters are called. Some setters first pass the value through
 * URLEncoder with UTF-8 (for example Name, Pwd, Remark), while the rest append it exactly as
 * given. Many setters also keep the last value in a same-named field, but getParams returns only
 * the accumulated string. A caller creates an instance, calls the setters it needs, then reads
 * getParams once all pairs are added.
 */
package com.brasadex.commend;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * State lives in params plus the per-key fields. Every setter only grows params, so one instance
 * holds one parameter list, and a new instance is needed to start over.
 */
public class CommandBuilder {


	/**
	 * Nothing to set up here. params already holds the empty string from its field initializer,
	 * which runs before this body even though the field is declared at the end of the class.
	 */
	public CommandBuilder() {
	}

	/**
	 * 电话
	 * 
	 * @param tel
	 */
	public void setTel(String tel) {
		// The value is concatenated raw, so it must already be query-safe. setTel("138 0") would
		// put a literal space into params, and a value containing "&" would start a new pair on
		// the receiving side.
		this.params = params + "&Tel=" + tel;
		Tel = tel;
	}

	/**
	 * 提交身份注册时的手机号
	 * 
	 * @param appPhoneNumber
	 */
	public void setAppPhoneNumber(String appPhoneNumber) {
		this.params = params + "&AppPhoneNumber=" + appPhoneNumber;
		AppPhoneNumber = appPhoneNumber;

	}

	/**
	 * 登入密码
	 * 
	 * @param password
	 */
	public void setPwd(String password) {
		try {
			// URLEncoder turns spaces into "+" and reserved characters into percent escapes. A
			// password "a b&c" is appended as "&Pwd=a+b%26c" and cannot split the query.
			this.params = params + "&Pwd="
					+ URLEncoder.encode(password, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run. If it did, params would keep its previous text and no Pwd pair would be
			// added.
			e.printStackTrace();
		}
		// This sits after the try block, so the field is updated even when encoding failed.
		// setGradeContent, setStateName, setState, setExaminCourse and setExaminType differ: they
		// assign inside the try.
		Pwd = password;

	}

	/**
	 * App密码
	 */
	public void setAppPassword(String password) {
		// Unlike setPwd and setPassword, this password is appended without encoding.
		this.params = params + "&AppPassword=" + password;
		AppPassword = password;

	}

	/**
	 * App代码
	 */
	public void setAPPCode(String password) {
		this.params = params + "&APPCode=" + password;
		APPCode = password;

	}

	/**
	 * 手机码
	 */
	public void setPhoneCode(String loginCode) {
		// Only params changes here; no field keeps the phone code.
		this.params = params + "&PhoneCode=" + loginCode;
	}

	/**
	 * IP地址
	 */
	public void setIP(String address) {
		this.params = params + "&IP=" + address;
		IP = address;
	}

	/**
	 * Password
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		try {
			// Keys are emitted exactly as written and are case-sensitive. This produces a
			// lowercase "password" pair, distinct from the "Pwd" pair added by setPwd, and calling
			// both puts both in the string.
			this.params = params + "&password="
					+ URLEncoder.encode(password, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.Password = password;

	}

	/**
	 * 手机
	 * 
	 * @param tel
	 */
	public void setphone(String tel) {
		// Emits the lowercase key "phone", separate from "Tel", "APPphone" and "PhoneNumber"; each
		// setter adds only its own key.
		this.params = params + "&phone=" + tel;
		phone = tel;
	}

	/**
	 * App phone
	 * 
	 * @param tel
	 */
	public void setAPPphone(String tel) {
		this.params = params + "&APPphone=" + tel;
		APPphone = tel;
	}

	/**
	 * PhoneNumber
	 * 
	 * @param number
	 */
	public void setPhoneNumber(String number) {
		this.params = params + "&PhoneNumber=" + number;
	}

	/**
	 * 签名
	 * 
	 * @param sign
	 */
	public void setSignature(String sign) {
		// The signature lands wherever this call happens in the sequence. For example,
		// setTimestamp then setSignature yields "&Timestamp=..&Signature=..", and the reverse call
		// order reverses the pairs.
		this.params = params + "&Signature=" + sign;
		Signature = sign;
	}

	/**
	 * 时间戳
	 * 
	 * @param times
	 */
	public void setTimestamp(String times) {
		this.params = params + "&Timestamp=" + times;
		Timestamp = times;
	}

	/**
	 * 随机串
	 * 
	 * @param nonce
	 */
	public void setNonce(String nonce) {
		this.params = params + "&Nonce=" + nonce;
		Nonce = nonce;
	}

	/**
	 * 注册部门编号
	 * 
	 * @param registID
	 */
	public void setRegistDeptNO(String registID) {
		this.params = params + "&RegistDeptNO=" + registID;
		RegistDeptNO = registID;
	}

	/**
	 * 姓名
	 */
	public void setName(String name) {
		try {
			// Encoded, so a name containing spaces or non-ASCII characters arrives as "+" and
			// percent escapes rather than raw text.
			this.params = params + "&Name="
					+ URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 性别
	 * 
	 * @param sex
	 */
	public void setSex(String sex) {
		try {
			this.params = params + "&Sex="
					+ URLEncoder.encode(sex, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 证件类型
	 */
	public void setIdentityType(String sex) {
		this.params = params + "&IdentityType=" + sex;
		IdentityType = sex;
	}

	/**
	 * 身份证编号
	 */
	public void setIdentityCard(String sex) {
		this.params = params + "&IdentityCard=" + sex;
		IdentityCard = sex;
	}

	/**
	 * 验证码
	 */
	public void setVerificationCode(String sex) {
		this.params = params + "&VerificationCode=" + sex;
	}

	/**
	 * 地址
	 */
	public void setMailingAddress(String sex) {
		try {
			this.params = params + "&MailingAddress="
					+ URLEncoder.encode(sex, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entrymode
	 */
	public void setEntrymode(String sex) {
		this.params = params + "&Entrymode=" + sex;
		Entrymode = sex;
	}

	/**
	 * App记录标识
	 */
	public void setAppRecordID(String id) {
		this.params = params + "&AppRecordID=" + id;
		AppRecordID = id;
	}

	/**
	 * Tuition
	 */
	public void setTuition(String tel) {
		this.params = params + "&Tuition=" + tel;
		Tuition = tel;

	}

	/**
	 * Tuitioned
	 */
	public void setTuitioned(String tel) {
		this.params = params + "&Tuitioned=" + tel;
		Tuitioned = tel;

	}

	/**
	 * 准驾车型
	 */
	public void setclasstype(String classCode) {
		// Two related keys exist. This adds "classtype", while setApplyDriverLicenseType adds
		// "ApplyDriverLicenseType"; setting one does not add the other.
		this.params = params + "&classtype=" + classCode;
		classtype = classCode;
	}

	/**
	 * 准驾车型代号
	 */
	public void setApplyDriverLicenseType(String classCode) {
		this.params = params + "&ApplyDriverLicenseType=" + classCode;
		ApplyDriverLicenseType = classCode;
	}

	/**
	 * 班级标识
	 */
	public void setClassID(String classID) {
		this.params = params + "&ClassID=" + classID;
		ClassID = classID;
	}

	/**
	 * 场区
	 */
	public void setAreaID(String classID) {
		this.params = params + "&AreaID=" + classID;
		AreaID = classID;
	}

	/**
	 * 教练标识
	 */
	public void setTeachID(String classID) {
		this.params = params + "&TeachID=" + classID;
		TeachID = classID;
	}

	/**
	 * 教练标识2
	 */
	public void setTeacherID(String classID) {
		// Adds "TeacherID", a different key from the "TeachID" pair written by setTeachID.
		this.params = params + "&TeacherID=" + classID;
	}

	/**
	 * 类型代码
	 */
	public void setMsgType(String code) {
		this.params = params + "&MsgType=" + code;
	}

	/**
	 * 类型代码原因标识
	 */
	public void setApplyReasonNo(String code) {
		this.params = params + "&ApplyReasonNo=" + code;
	}

	/**
	 * 类型
	 */
	public void setTeachType(String code) {
		this.params = params + "&TeachType=" + code;
		TeachType = code;
	}

	/**
	 * 评分类型标识
	 */
	public void setGradeType(String code) {
		this.params = params + "&GradeType=" + code;
		GradeType = code;
	}

	/**
	 * 评价内容
	 */
	public void setGradeContent(String code) {
		try {
			this.params = params + "&GradeContent="
					+ URLEncoder.encode(code, "utf-8");
			// The assignment is inside the try, so on an encoding failure neither params nor
			// GradeContent changes.
			GradeContent = code;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 申请理由
	 */
	public void setApplyReason(String code) {
		try {
			this.params = params + "&ApplyReason="
					+ URLEncoder.encode(code, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 教练星级
	 */
	public void setTeacherStar(String code) {
		this.params = params + "&TeacherStar=" + code;
		TeacherStar = code;
	}

	/**
	 * 驾校星级
	 */
	public void setSchoolStar(String code) {
		this.params = params + "&SchoolStar=" + code;
	}

	/**
	 * 教练星级描述
	 */
	public void setTeacherScoreCodes(String code) {
		// Appended raw. A value "1&2" yields "&TeacherScoreCodes=1&2", which a standard query
		// parser reads as TeacherScoreCodes=1 plus a separate key "2".
		this.params = params + "&TeacherScoreCodes=" + code;
	}

	/**
	 * 驾校星级描述
	 */
	public void setSchoolScoreCodes(String code) {
		this.params = params + "&SchoolScoreCodes=" + code;
	}

	/**
	 * 教学
	 */
	public void setGradeTeach(String code) {
		this.params = params + "&GradeTeach=" + code;
		GradeTeach = code;
	}

	/**
	 * 服务
	 */
	public void setGradeService(String code) {
		this.params = params + "&GradeService=" + code;
		GradeService = code;
	}

	/**
	 * 环境
	 */
	public void setGradeHygiene(String code) {
		this.params = params + "&GradeHygiene=" + code;
		GradeHygiene = code;
	}

	/**
	 * 教练服务
	 */
	public void setGradeAskfor(String code) {
		this.params = params + "&GradeAskfor=" + code;
		GradeAskfor = code;
	}

	/**
	 * 预约标识
	 */
	public void setReservedID(String code) {
		this.params = params + "&ReservedID=" + code;
		ReservedID = code;
	}

	/**
	 * 备注
	 */
	public void setRemark(String sex) {
		try {
			this.params = params + "&Remark="
					+ URLEncoder.encode(sex, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户名
	 */
	public void setUserName(String sex) {
		try {
			this.params = params + "&UserName="
					+ URLEncoder.encode(sex, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 状态名称
	 */
	public void setStateName(String sex) {
		try {
			this.params = params + "&StateName="
					+ URLEncoder.encode(sex, "utf-8");
			// As in setGradeContent, the field is set only after the encoded pair has been
			// appended.
			StateName = sex;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 状态
	 */
	public void setSingleState(String sex) {
		this.params = params + "&SingleState=" + sex;
		SingleState = sex;
	}

	/**
	 * 教练序号
	 */
	public void setTeacherNo(String sex) {
		this.params = params + "&TeacherNo=" + sex;
		TeacherNo = sex;
	}

	/**
	 * 记录标识
	 */
	public void setRecordID(String sex) {
		this.params = params + "&RecordID=" + sex;
		RecordID = sex;
	}

	/**
	 * 图片文件
	 */
	public void setImgFile(String images) {
		// The image value is appended as-is, with no length limit or encoding, so the caller must
		// supply it in a query-safe form.
		this.params = params + "&ImgFile=" + images;
	}

	/**
	 * 状态
	 */
	public void setState(String sex) {
		try {
			this.params = params + "&State="
					+ URLEncoder.encode(sex, "utf-8");
			State = sex;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 编号
	 */
	public void setNumber(String number) {
		this.params = params + "&Number=" + number;
		Number = number;
	}

	/**
	 * Writes the String field named Class and a "Class" pair. A second call appends another
	 * "Class" pair, while the field keeps only the newer value.
	 */
	public void setClass(String classType) {
		this.params = params + "&Class=" + classType;
		Class = classType;
	}

	/**
	 * 学号
	 */
	public void setStudentNO(String classType) {
		this.params = params + "&StudentNO=" + classType;
		StudentNO = classType;
	}

	/**
	 * 学员预约标识
	 */
	public void setStuRecordID(String str) {
		this.params = params + "&StuRecordID=" + str;
	}

	/**
	 * 用户标识
	 */
	public void setUserID(String str) {
		this.params = params + "&UserID=" + str;
	}

	/**
	 * 考试科目
	 */
	public void setExaminCourse(String str) {
		try {
			this.params = params + "&ExaminCourse="
					+ URLEncoder.encode(str, "utf-8");
			ExaminCourse = str;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 考试时长
	 */
	public void setExaminLongTime(String str) {
		this.params = params + "&ExaminLongTime=" + str;
		ExaminLongTime = str;
	}

	/**
	 * 考试成绩
	 */
	public void setScore(String str) {
		this.params = params + "&Score=" + str;
		Score = str;
	}

	/**
	 * 考试类型
	 */
	public void setExaminType(String str) {
		try {
			this.params = params + "&ExaminType="
					+ URLEncoder.encode(str, "utf-8");
			ExaminType = str;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 错题考试标识
	 */
	public void setErrorKaoShiID(String str) {
		this.params = params + "&ErrorKaoShiID=" + str;
		ErrorKaoShiID = str;
	}

	/**
	 * 培训科目
	 */
	public void setCourse(String str) {
		this.params = params + "&Course=" + str;
		Course = str;
	}

	/**
	 * 题目标识
	 */
	public void setTiMuID(String str) {
		this.params = params + "&TiMuID=" + str;
	}

	/**
	 * 查询类型
	 */
	public void setQueryType(String str) {
		// QueryType and QueryNumber are independent pairs; either can be added without the other.
		this.params = params + "&QueryType=" + str;
	}

	public void setQueryNumber(String str) {
		this.params = params + "&QueryNumber=" + str;
	}

	/**
	 * 开始日期
	 */
	public void setStartDate(String str) {
		this.params = params + "&StartDate=" + str;
	}

	/**
	 * 结束日期
	 */
	public void setEndDate(String str) {
		this.params = params + "&EndDate=" + str;
	}

	/**
	 * 科目标识
	 */
	public void setSubjectID(String str) {
		this.params = params + "&SubjectID=" + str;
		SubjectID = str;
	}

	/**
	 * 考试标识
	 */
	public void setStrKaoShiId(String str) {
		this.params = params + "&StrKaoShiId=" + str;
	}

	/**
	 * 原考试标识
	 */
	public void setStrKaoShiOldId(String str) {
		this.params = params + "&StrKaoShiOldId=" + str;
	}

	/**
	 * The keys "top" and "pag" are lowercase and emitted exactly so. Callers pass the numbers as
	 * strings, e.g. settop("10") adds "&top=10".
	 */
	public void settop(String str) {
		this.params = params + "&top=" + str;
	}

	public void setpag(String str) {
		this.params = params + "&pag=" + str;
	}

	/**
	 * 缴费数额
	 */
	public void setPayNum(String str) {
		// The amount is a string appended unchanged, so its format, e.g. "12.50", is whatever the
		// caller supplies.
		this.params = params + "&PayNum=" + str;
	}

	/**
	 * 支付方式
	 */
	public void setPayModeNO(String str) {
		this.params = params + "&PayModeNO=" + str;
	}

	/**
	 * 用户及终端IP
	 */
	public void setIPAddr(String str) {
		this.params = params + "&IPAddr=" + str;
	}

	/**
	 * 考试结果
	 */
	public void setExaminResult(String str) {
		try {
			this.params = params + "&ExaminResult="
					+ URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 预约时长
	 */
	public void setReservedHours(String str) {
		this.params = params + "&ReservedHours=" + str;
	}

	public void setErrorItemsCode(String str) {
		this.params = params + "&ErrorItemsCode=" + str;
	}

	public void setCarOrderID(String str) {
		this.params = params + "&CarOrderID=" + str;
	}

	/**
	 * The underscore key is emitted verbatim as "out_trade_no".
	 */
	public void setout_trade_no(String str) {
		this.params = params + "&out_trade_no=" + str;
	}

	public void setDateOfBirth(String str) {
		this.params = params + "&DateOfBirth=" + str;
	}

	public void setNationality(String str) {
		// Encoded like the other free-text setters.
		try {
			this.params = params + "&Nationality="
					+ URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setReservedDate(String str) {
		this.params = params + "&ReservedDate=" + str;
	}

	public void setPhase(String str) {
		this.params = params + "&Phase=" + str;
	}

	public void setID(String str) {
		this.params = params + "&ID=" + str;
	}

	public void setAppType(String str) {
		this.params = params + "&AppType=" + str;
	}

	public void setImpName(String str) {
		try {
			this.params = params + "&ImpName="
					+ URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setMileage(String str) {
		this.params = params + "&Mileage=" + str;
	}

	public void setSalesman(String str) {
		this.params = params + "&Salesman=" + str;
	}

	public void setImpTel(String str) {
		try {
			this.params = params + "&ImpTel="
					+ URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setIdentityAddress(String s) {
		try {
			this.params = params + "&IdentityAddress="
					+ URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void setResult(String s) {
		try {
			this.params = params + "&Result="
					+ URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the pairs joined so far, with a leading "&" and no "?". After setTel("1") and
	 * setNonce("x") it returns "&Tel=1&Nonce=x"; with no setter called it returns the empty
	 * string. Reading resets nothing, so later setter calls keep extending the same text.
	 */
	public String getParams() {
		return params;
	}

	/**
	 * Starts as "" rather than null; with null, the first concatenation would produce
	 * "null&Tel=...".
	 */
	private String params = "";
	/**
	 * Each field holds only the most recent value its setter received, while params keeps every
	 * call. setTel("1") then setTel("2") leaves Tel as "2" but params as "&Tel=1&Tel=2".
	 */
	private String Tel;
	private String phone;
	private String ipPhone;
	private String AppPhoneNumber;
	private String IP;
	private String Signature;
	private String Pwd;
	private String Timestamp;
	private String Nonce;
	private String RegistDeptNO;
	private String Name;
	private String Sex;
	private String IdentityType;
	private String IdentityCard;
	private String MailingAddress;
	private String Entrymode;
	private String AppRecordID;
	private String Tuition;
	private String Tuitioned;
	private String TeachType;
	private String classtype;
	private String ApplyDriverLicenseType;
	private String ClassID;
	private String AreaID;
	private String TeachID;
	private String GradeType;
	private String GradeContent;
	private String GradeTeach;
	private String TeacherStar;
	private String GradeService;
	private String GradeHygiene;
	private String GradeAskfor;
	private String ReservedID;
	private String StateName;
	private String SingleState;
	private String RecordID;
	private String State;
	private String AppPassword;
	private String IPAddre;
	private String Password;
	private String APPphone;
	private String APPCode;
	private String Number;
	private String Class;
	private String StudentNO;
	private String ExaminCourse;
	private String Score;
	private String ExaminType;
	private String ErrorKaoShiID;
	private String Course;
	private String SubjectID;
	private String ExaminLongTime;
	private String TeacherNo;

}
