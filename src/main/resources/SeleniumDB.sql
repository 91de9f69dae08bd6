-- SeleniumDB: the tables and columns that Database.myDB uses (SQL Server T-SQL).
CREATE TABLE Tests (
	TestID INT IDENTITY(1,1) PRIMARY KEY,
	isUsedProxy BIT,
	isUsedSSL BIT,
	ProxyServer NVARCHAR(MAX),
	UserName NVARCHAR(MAX),
	Password NVARCHAR(MAX),
	SSLServerURL NVARCHAR(MAX),
	StartTime NVARCHAR(64),
	EndTime NVARCHAR(64),
	isEnded BIT,
	isStarted BIT,
	MainUrl NVARCHAR(MAX)
);
CREATE TABLE Maps (
	MapID INT IDENTITY(1,1) PRIMARY KEY,
	TestID INT,
	Url NVARCHAR(MAX)
);
CREATE TABLE Elements (
	ElementNo INT IDENTITY(1,1) PRIMARY KEY,
	MapID INT,
	HtmlID NVARCHAR(MAX),
	isLink BIT,
	isXpath BIT,
	isButton BIT,
	isTextView BIT,
	HtmlText NVARCHAR(MAX),
	URL NVARCHAR(MAX)
);
CREATE TABLE Logs (
	MapID INT,
	HttpMessageRequest NVARCHAR(MAX),
	HttpReturnMessage NVARCHAR(MAX),
	State INT,
	Time NVARCHAR(64)
);
CREATE TABLE TestResults (
	MainID INT,
	checkedMapID INT,
	ReturnCode NVARCHAR(16),
	ScreenShot NVARCHAR(MAX),
	State BIT,
	Method NVARCHAR(16),
	ReturnTime FLOAT,
	ElementsID INT,
	Notification NVARCHAR(MAX)
);
